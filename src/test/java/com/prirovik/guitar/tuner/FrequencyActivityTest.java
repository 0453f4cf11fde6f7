/*
 * Drives FrequencyActivity under Robolectric. Each test starts it with a base frequency extra,
 * works its number picker and buttons, and reads the TunerActivity intent that it fires. Helpers
 * find the picker, click buttons by their index beside it, and check that the next started
 * activity is the tuner. One test then runs that tuner against the Microphone sine source.
 */
package com.prirovik.guitar.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.prirovik.guitar.tuner.activity.FrequencyActivity;
import com.prirovik.guitar.tuner.activity.TunerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrequencyActivityTest {

    private static FrequencyActivity start(final float base) {
        return Robolectric.buildActivity(FrequencyActivity.class,
                new Intent().putExtra(FrequencyActivity.CURRENT_BASE_FREQUENCY, base)).setup().get();
    }

    private static NumberPicker picker(final FrequencyActivity screen) {
        return screen.findViewById(R.id.frequencyPicker);
    }

    /** Clicks the layout's start (1) or default (2) button. */
    private static void click(final FrequencyActivity screen, final int button) {
        ((ViewGroup) picker(screen).getParent()).getChildAt(button).performClick();
    }

    /**
     * Takes the next started intent from the activity's shadow, so each call uses up one launch;
     * it fails if that launch is not the tuner.
     */
    private static Intent startedTuner(final FrequencyActivity screen) {
        final Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TunerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pickerStartsAtRoundedBaseAndButtonsSetDefaultAndStartTuner() {
        // The picker starts at the base rounded to a whole hertz, so 442.6 is shown as 443.
        final FrequencyActivity screen = start(442.6f);
        assertEquals(443, picker(screen).getValue());
        click(screen, 2);
        assertEquals(440, picker(screen).getValue());
        click(screen, 1);
        assertEquals(440f, startedTuner(screen).getFloatExtra(TunerActivity.BASE_FREQUENCY_PROPERTY, 0), 0);
    }

    @Test
    public void tunerStartedWithPickedFrequencyReadsItsToneAsA4() throws Exception {
        final FrequencyActivity screen = start(440f);
        // 432 is picked before pressing start, so the tuner gets 432 as its base; a 432 Hz tone
        // must then read as A4 at 432 Hz.
        picker(screen).setValue(432);
        click(screen, 1);
        // Both permissions are granted before the tuner is built, so it records instead of
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Microphone.play(432);
        final TunerActivity tuner = Robolectric.buildActivity(TunerActivity.class, startedTuner(screen)).setup().get();
        try {
            Microphone.await(tuner.findViewById(R.id.tunerGauge), "A4", "432 Hz");
        } finally {
            // Back stops recording, so the audio thread does not outlive the test.
            tuner.onBackPressed();
        }
    }

    @Test
    public void backStartsTunerWithLastStartedFrequencyAndFinishes() {
        final FrequencyActivity screen = start(442.6f);
        picker(screen).setValue(432);
        click(screen, 1);
        // Uses up the 432 launch, so the launch checked after back is a new one.
        startedTuner(screen);
        // 450 is set but never started: back must relaunch with the last started value, 432, not
        // the picker's current one.
        picker(screen).setValue(450);
        screen.onBackPressed();
        assertEquals(432f, startedTuner(screen).getFloatExtra(TunerActivity.BASE_FREQUENCY_PROPERTY, 0), 0);
        assertTrue(screen.isFinishing());
    }
}
