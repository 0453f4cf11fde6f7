/*
 * Stand-in for TarsosDSP's Android module, which no registry serves: records 16-bit mono PCM from
 * the microphone with android.media.AudioRecord and hands it to TarsosDSP's own AudioDispatcher.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.InputStream;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.UniversalAudioInputStream;

public final class AudioDispatcherFactory {

    private AudioDispatcherFactory() {
    }

    /**
     * Starts recording; closing the dispatcher's stream stops and releases the recorder.
     * @param audioBufferSize samples per frame
     */
    public static AudioDispatcher fromDefaultMicrophone(final int sampleRate, final int audioBufferSize,
            final int bufferOverlap) {
        final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // two bytes a sample
        final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, audioBufferSize * 2));
        recorder.startRecording();
        final InputStream microphone = new InputStream() {
            @Override
            public int read() {
                final byte[] single = new byte[1];
                return read(single, 0, 1) == 1 ? single[0] & 0xff : -1;
            }

            @Override
            public int read(final byte[] buffer, final int offset, final int length) {
                // AudioRecord answers errors with negative codes; the stream ends on them
                return Math.max(recorder.read(buffer, offset, length), -1);
            }

            @Override
            public void close() {
                recorder.stop();
                recorder.release();
            }
        };
        final TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        return new AudioDispatcher(new UniversalAudioInputStream(microphone, format), audioBufferSize, bufferOverlap);
    }
}
