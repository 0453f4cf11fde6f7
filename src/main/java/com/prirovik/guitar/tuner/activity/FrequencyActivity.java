/*
 * Lets the user pick a whole-number base frequency in hertz and passes it to TunerActivity through
 * an intent extra. The incoming value, or 440 when it is absent, is rounded into a NumberPicker.
 * startTuner sends the picked value and stores it, while a back press resends the stored value and
 * closes this screen. Appodeal ads are set up on create and resumed with the activity.
 */
package com.prirovik.guitar.tuner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.NumberPicker;

import com.appodeal.ads.Appodeal;
import com.prirovik.guitar.tuner.R;
import com.prirovik.guitar.tuner.activity.callbacks.BannerCallbacks;
import com.prirovik.guitar.tuner.activity.callbacks.InterstitialCallbacks;

public class FrequencyActivity extends AppCompatActivity {

    public static final String CURRENT_BASE_FREQUENCY = "currentFrequency";
    private NumberPicker frequencyPicker;
    private Float currentFrequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequency);
        currentFrequency = getIntent().getFloatExtra(CURRENT_BASE_FREQUENCY, 440f);
        frequencyPicker = findViewById(R.id.frequencyPicker);
        frequencyPicker.setMinValue(0);
        frequencyPicker.setMaxValue(Integer.MAX_VALUE);
        // Rounding drops fractions: an incoming 440.6 shows as 441, and startTuner then sends 441.
        frequencyPicker.setValue(Math.round(currentFrequency));

        startAppodeal();

    }

    private void startAppodeal() {
        Appodeal.setAutoCache(7, false);
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 7);
        Appodeal.cache(this, 7);
        Appodeal.setBannerCallbacks(new BannerCallbacks(this));
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks(this));
    }

    @Override
    public void onBackPressed() {
        // Sends the incoming frequency, or the last value sent by startTuner, never a picker value
        // that was not sent.
        if (currentFrequency != null) {
            final Intent intent = new Intent(this, TunerActivity.class);
            intent.putExtra(TunerActivity.BASE_FREQUENCY_PROPERTY, currentFrequency);
            startActivity(intent);
        }
        super.onBackPressed();
        finish();
    }

    public void startTuner(final View view) {
        final Intent intent = new Intent(this, TunerActivity.class);
        // Storing the pick means a later back press resends it.
        currentFrequency = (float) frequencyPicker.getValue();
        intent.putExtra(TunerActivity.BASE_FREQUENCY_PROPERTY, currentFrequency);
        startActivity(intent);
    }

    public void setDefault(final View view) {
        // Only moves the picker; TunerActivity receives 440 once startTuner runs.
        frequencyPicker.setValue(440);
    }

    @Override
    public void onResume() {
        super.onResume();
        Appodeal.onResume(this, 7);
    }
}
