package com.prirovik.guitar.tuner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.appodeal.ads.Appodeal;
import com.prirovik.guitar.tuner.R;
import com.prirovik.guitar.tuner.activity.callbacks.BannerCallbacks;
import com.prirovik.guitar.tuner.calc.PitchFrequencyCalculator;
import com.prirovik.guitar.tuner.constant.SoundChange;
import com.prirovik.guitar.tuner.util.StreamList;
import com.prirovik.guitar.tuner.view.Tuner;

/**
 * activity that will detect the pitch and display the tuner view
 */
public class TunerActivity extends AppCompatActivity {

	/**
	 * Intent extra key. Its value must be a float, and it is read with a 440 Hz default.
	 */
	public static final String BASE_FREQUENCY_PROPERTY = "tunerGauge.activity.base_frequency";
	/**
	 * samples of audio to take to get frequency
	 */
	public static final int SAMPLES = 4096;

	private float frequency;
	/**
	 * tuner view
	 */
	private Tuner tunerGauge;

	/**
	 * flag to indicate that it is recording
	 */
	private volatile boolean isRecording;

	/**
	 * request code for the external storage and audio recording permissions
	 */
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 29;

	/**
	 * frequencies of all pitches for the base frequency
	 */
	private float[] pitchFrequencies;

	/**
	 * this will be a thread so recording is not done in ui thread, so we can interrupt
	 */
	private Thread recordingThread;

	/**
	 * Dispatch audio to pitch detection
	 */
	private AudioDispatcher dispatcher;

	/**
	 * Number of times not pitched (to add lag on clear)
	 */
	private volatile int timesNonPitched = 0;

	/**
	 * Whether or not already cleared UI
	 */
	private volatile boolean cleared = false;

	/**
	 * list of pitches (for averaging purposes)
	 */
	private volatile StreamList<Float> pitches = new StreamList<>(50);

	/**
	 * This represents the pitch to display
	 */
	private volatile float displayedPitchFrequency = 0;

	/**
	 * The previous sound id
	 */
	private volatile int previousSoundId = Integer.MIN_VALUE;

	/**
	 * Handles the result of the permission request
	 * @param requestCode request code
	 * @param permissions list of permissions
	 * @param grantResults result
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
				// Needs both entries, storage and microphone. A denial of either or an empty result
				// from a cancelled request finishes the activity.
				if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					startRecording();
				} else {
					Log.d("Home", "Permission Failed");
					Toast.makeText(getBaseContext(), "You must allow application to record audio on your external storage for analysis.", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the dispatcher before leaving so audio capture ends with the screen.
		stopRecording();
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		// Home, rotation or another screen: the microphone is released while the tuner is not seen.
		stopRecording();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from home or another screen: listens again.
		startRecording();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuner);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sampleForHighestSupportedFrequency();

		// Must be read before the note table is built from it.
		frequency = getIntent().getFloatExtra(BASE_FREQUENCY_PROPERTY, 440f);

		pitchFrequencies = PitchFrequencyCalculator.calculatePitchFrequenciesForBaseFrequency(frequency);

		tunerGauge = findViewById(R.id.tunerGauge);

		// Shows the no-pitch state until the first detection arrives.
		clearUI();
		startRecording();
	}

	private int maxSampleRate = 0;

	/**
	 * Keeps the highest listed rate whose minimum buffer size is positive. getMinBufferSize
	 * returns a negative error code for unsupported rates. If no rate qualifies, maxSampleRate
	 * stays 0. Must run before startRecording, which reads it.
	 */
	private void sampleForHighestSupportedFrequency() {
		for (int rate : new int[] {44100, 22050, 11025, 16000, 8000}) {  // add the rates you wish to check against
			int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize > 0 && rate > maxSampleRate) {
				// buffer size is valid, sample rate supported:
				// keep track of the highest one found
				maxSampleRate = rate;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Appodeal.onResume(this, 7);
	}

	/**
	 * start recording
	 */
	private void startRecording(){
		// Runtime permissions exist only from API 23. Below that the check is skipped and
		// recording starts directly.
		if (Build.VERSION.SDK_INT >= 23 && (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED || getApplicationContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED)) {
			// The answer arrives in onRequestPermissionsResult, which calls startRecording again
			// when granted.
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		} else {
			startAppodeal();
			dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(maxSampleRate, SAMPLES, 0);

			// Runs on the recording thread, not the UI thread. This is why the shared fields are
			// volatile and the view is touched only through runOnUiThread.
			PitchDetectionHandler pdh = new PitchDetectionHandler() {
				@Override
				public void handlePitch(PitchDetectionResult result,
						AudioEvent e) {

					if (!result.isPitched()) {
						// Counts consecutive silent frames. The UI clears on the 11th and only
						// once until a pitch is heard again.
						timesNonPitched++;
						// If not pitched 10 times (to remove jitter) and currently did not clear
						if (timesNonPitched > 10 && !cleared) {
							clearUI();
							cleared = true;
						}
						// Clear pitch detect for average so stays synchronized with UI
						pitches.clear();
					} else {
						// Add pitch to list
						pitches.addFirst(result.getPitch());

						timesNonPitched = 0;
						cleared = false;

						// Mean of the buffered readings, skipping nulls. The buffer is emptied on
						// every unpitched frame, so averaging restarts after silence.
						int numberOfPitches = 0;
						float sumPitch = 0;
						// Compute average
						for (Float pitch:pitches) {
							if (pitch != null) {
								numberOfPitches++;
								sumPitch += pitch;
							}
						}
						// Get average
						displayedPitchFrequency = sumPitch / numberOfPitches;

						// difference of the estimated pitch from the closest pitch
						float finalDifference = Float.MAX_VALUE;
						// min range for a correct pitch
						float finalRangeMinimum = Float.MAX_VALUE;
						// max range for the correct pitch
						float finalRangeMaximum = Float.MAX_VALUE;
						// the id of the sound we are close to
						int soundId = -1;

						// Finds the nearest note. The strict comparison keeps the lower note on a
						// tie. Its range runs to the midpoints with its neighbours. With a 440 Hz
						// base, A4 = 440 and A#4 = 466.16 give an upper bound of 453.08. The
						// lowest note's range starts at 0, and the highest note's range is as wide
						// above it as below it.
						for (int index = 0; index < pitchFrequencies.length; index++) {
							if (Math.abs(finalDifference) > Math
									.abs(displayedPitchFrequency - pitchFrequencies[index])) {
								finalDifference = displayedPitchFrequency - pitchFrequencies[index];
								if (index == 0) {
                                    finalRangeMinimum = 0f;
								}else{
									finalRangeMinimum = 0.5f * (pitchFrequencies[index] + pitchFrequencies[index - 1]);
								}

								if (index == pitchFrequencies.length - 1) {
                                    finalRangeMaximum = 2 * pitchFrequencies[index] - finalRangeMinimum;
								}else{
                                    finalRangeMaximum = 0.5f * (pitchFrequencies[index + 1] + pitchFrequencies[index]);
								}

								soundId = index;
							}
						}
						// Still recording and actually a pitch was found
						if (isRecording && soundId != -1) {
							SoundChange soundChange;
							// previousSoundId starts at Integer.MIN_VALUE, so the first detected
							// note always reports UP.
							if (previousSoundId > soundId) {
								soundChange = SoundChange.DOWN;
							} else if (previousSoundId < soundId) {
								soundChange = SoundChange.UP;
							} else {
								soundChange = SoundChange.NO_CHANGE;
							}
							previousSoundId = soundId;

							updatePitchResults(displayedPitchFrequency,
									soundId, finalDifference, finalRangeMinimum, finalRangeMaximum,
									pitchFrequencies[soundId], soundChange);
						} else {
							// Not attending to display this, so clearing UI
							clearUI();

						}

					}
				}
			};

			// initialize the pitch detection processor:
			// FFT based YIN algorithm to get the core frequency
			AudioProcessor p = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, maxSampleRate, SAMPLES,pdh);
			dispatcher.addAudioProcessor(p);

			// begin recording thread
			recordingThread = new Thread(dispatcher,"Audio Dispatcher");
			recordingThread.start();

			// Set after the thread starts. Frames handled before this see false and clear the UI
			// instead of drawing.
			isRecording = true;
		}
	}

	private void startAppodeal() {
		Appodeal.setAutoCache(4, false);
		Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 4);
		Appodeal.cache(this, 4);
		Appodeal.setBannerCallbacks(new BannerCallbacks(this));
	}

	/**
	 * stop recording
	 */
	private void stopRecording() {
		// isRecording is true only once dispatcher and recordingThread are set. Repeated calls, or
		// calls before recording started, therefore do nothing.
		if (isRecording) {
			isRecording = false;
			dispatcher.stop();
			recordingThread.interrupt();
			recordingThread = null;

		}
	}

	/**
	 * It will update the Pitch with result of the pitch detection in the UI thread
	 * @param pitchInHz Pitch in cycles frequency
	 * @param finalSound sound id
	 * @param finalDifference difference of the estimated pitch from the suggested pitch
	 * @param finalRangeMinimum min range for a correct pitch
	 * @param finalRangeMaximum max range for the correct pitch
	 * @param perfectSoundPitch the pitch of the perfect sound
	 * @param soundChange direction of the change from the previous sound
	 */
	private void updatePitchResults(final float pitchInHz,
            final int finalSound,
			final float finalDifference,
			final float finalRangeMinimum,
            final float finalRangeMaximum, final float perfectSoundPitch,
            final SoundChange soundChange) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// the angle to display in the ui
				float angle;
				// Scales the offset so a pitch halfway to a neighbouring note reads as ±30. For
				// example, 446.54 Hz against A4 = 440 with an upper bound of 453.08 gives 6.54 /
				// 13.08 * 30 = 15.
				if (finalDifference > 0f) {
                    angle = finalDifference / (finalRangeMaximum - perfectSoundPitch) * 30.0f;
				} else {
					angle = finalDifference / (perfectSoundPitch - finalRangeMinimum) * 30.0f;
				}
				tunerGauge.setAngle(angle);
				tunerGauge.setSound(finalSound);
				tunerGauge.setFrequency(pitchInHz);
				tunerGauge.setSoundChange(soundChange);
				// requires to be in UI thread for invalidation to work properly
				tunerGauge.invalidate();
			}
		});
	}

	/**
	 * Clear frequency, invalidate, and set back to default (e.g. no pitch)
	 */
	private void clearUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tunerGauge.setAngle(0);
				// -1 for frequency and sound is the gauge's no-pitch state.
				tunerGauge.setFrequency(-1);
				tunerGauge.setSound(-1);
				tunerGauge.invalidate();
			}
		});
	}


	public void showSettings(final View view) {
		stopRecording();
		final Intent intent = new Intent(this, FrequencyActivity.class);
		// Passes the current base so the picker starts from it. Finishing here means the next
		// tuner is a fresh activity whose note table is rebuilt from the new extra.
		intent.putExtra(FrequencyActivity.CURRENT_BASE_FREQUENCY, frequency);
		startActivity(intent);
		finish();
	}
}
