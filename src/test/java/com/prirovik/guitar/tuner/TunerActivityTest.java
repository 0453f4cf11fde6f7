/*
 * Exercises TunerActivity under Robolectric against the Microphone sine source. It covers the
 * permission request and its refusal, recording once allowed, the note names, frequency and needle
 * colour that the gauge draws, the settings button, and stopping and restarting recording through
 * the lifecycle. Each tuner in the tuners list is backed out after each test, so no recording
 * thread outlives it. Whether recording runs is judged by a live thread named "Audio Dispatcher".
 */
package com.prirovik.guitar.tuner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.prirovik.guitar.tuner.activity.FrequencyActivity;
import com.prirovik.guitar.tuner.activity.TunerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TunerActivityTest {

    /**
     * The request must list exactly these two permissions, in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Tuners to back out after each test; start adds to it, and a test that builds a tuner through
     * a controller adds its own.
     */
    private final List<TunerActivity> tuners = new ArrayList<>();

    private TunerActivity start(final Intent intent) {
        final TunerActivity tuner = Robolectric.buildActivity(TunerActivity.class, intent).setup().get();
        tuners.add(tuner);
        return tuner;
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    private static View gauge(final TunerActivity tuner) {
        return tuner.findViewById(R.id.tunerGauge);
    }

    @After
    public void stopRecording() {
        // Back is how these tests stop recording; it is called even on tuners that are already
        // finishing.
        for (TunerActivity tuner : tuners) {
            tuner.onBackPressed();
        }
    }

    @Test
    public void startAsksForPermissionsAndFinishesWhenOneIsDeniedOrCancelled() {
        // Only storage is granted, so audio is missing and start must ask for both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both denied, one denied, and an empty result, which a cancelled dialog gives; each case
        // must finish the activity with the toast.
        for (int[] result : new int[][] {{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, {}}) {
            final TunerActivity tuner = start(null);
            final ShadowActivity.PermissionsRequest request = shadowOf(tuner).getLastRequestedPermission();
            assertArrayEquals(PERMISSIONS, request.requestedPermissions);
            tuner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, result);
            // The same request object means that no new request was made after the refusal.
            assertSame(request, shadowOf(tuner).getLastRequestedPermission());
            assertTrue(tuner.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must allow"));
        }
    }

    @Test
    public void grantStartsRecording() throws Exception {
        final TunerActivity tuner = start(null);
        // The request is taken before granting; granting afterwards acts out the user accepting
        // the dialog.
        final ShadowActivity.PermissionsRequest request = shadowOf(tuner).getLastRequestedPermission();
        grant();
        Microphone.play(440);
        tuner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Microphone.await(gauge(tuner), "A4");
        assertFalse(tuner.isFinishing());
    }

    @Test
    public void toneShowsItsNoteNeighboursAndFrequency() throws Exception {
        grant();
        Microphone.play(440);
        // 440 Hz is A4 exactly; its neighbours show as Ab4 below and A#4 above.
        Microphone.await(gauge(start(null)), "A4", "Ab4", "A#4", "440 Hz");
    }

    @Test
    public void silenceAfterToneShowsPromptWithoutFrequency() throws Exception {
        grant();
        final Microphone microphone = Microphone.play(440);
        final TunerActivity tuner = start(null);
        Microphone.await(gauge(tuner), "A4");
        // Setting 0 makes the running source silent mid-stream, through the volatile field.
        microphone.frequency = 0;
        // Once the prompt shows, no drawn text may still carry a frequency in Hz.
        for (String text : Microphone.await(gauge(tuner), tuner.getString(R.string.make_some_noise))) {
            assertFalse(text, text.endsWith("Hz"));
        }
    }

    @Test
    public void nearestNoteIsShownWithNeedleColouredBySide() throws Exception {
        grant();
        // 450 Hz is 39 cents above A4 (440) and below the midpoint to A#4 (about 452.9), so it
        // reads as A4, sharp.
        final Microphone microphone = Microphone.play(450);
        final TunerActivity sharp = start(null);
        Microphone.await(gauge(sharp), "A4");
        // The second drawn arc's paint is checked: a sharp tone expects red with no blue.
        final int sharpNeedle = Microphone.draw(gauge(sharp)).getDrawnArc(1).paint.getColor();
        assertTrue(Color.red(sharpNeedle) > 0 && Color.blue(sharpNeedle) == 0);
        // Stops the first tuner before a second one records from the same source.
        sharp.onBackPressed();

        // 455 Hz is about 58 cents above A4 and 42 below A#4 (466.16), so it reads as A#4, flat,
        // and expects blue with no red.
        microphone.frequency = 455;
        final TunerActivity flat = start(null);
        Microphone.await(gauge(flat), "A#4");
        final int flatNeedle = Microphone.draw(gauge(flat)).getDrawnArc(1).paint.getColor();
        assertTrue(Color.blue(flatNeedle) > 0 && Color.red(flatNeedle) == 0);
    }

    @Test
    public void settingsButtonOpensFrequencyScreenWithBaseAndFinishes() {
        final TunerActivity tuner = start(new Intent().putExtra(TunerActivity.BASE_FREQUENCY_PROPERTY, 432f));
        ((ViewGroup) gauge(tuner).getParent()).getChildAt(1).performClick();
        final Intent opened = shadowOf(tuner).getNextStartedActivity();
        assertEquals(FrequencyActivity.class.getName(), opened.getComponent().getClassName());
        // The tuner's base is passed on as the frequency screen's current base.
        assertEquals(432f, opened.getFloatExtra(FrequencyActivity.CURRENT_BASE_FREQUENCY, 0), 0);
        assertTrue(tuner.isFinishing());
    }

    @Test
    public void homeStopsRecordingReturnRestartsItAndBackStopsIt() throws Exception {
        grant();
        final Microphone microphone = Microphone.play(440);
        // A controller is used instead of start() so that lifecycle steps stay available; the
        // tuner is still added for cleanup.
        final ActivityController<TunerActivity> controller = Robolectric.buildActivity(TunerActivity.class).setup();
        final TunerActivity tuner = controller.get();
        tuners.add(tuner);
        Microphone.await(gauge(tuner), "A4");
        // Pause and stop act out pressing home; recording must end.
        controller.pause().stop();
        awaitStopped();
        // 330 Hz is near E4 (329.63), so reading E4 after the restart shows that recording resumed
        // with new audio.
        microphone.frequency = 330;
        controller.restart().resume();
        Microphone.await(gauge(tuner), "E4");
        tuner.onBackPressed();
        awaitStopped();
        assertTrue(tuner.isFinishing());
    }

    /**
     * Polls for up to 10 seconds because the audio thread ends some time after the call that stops
     * it.
     */
    private static void awaitStopped() throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (recording() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(recording());
    }

    private static boolean recording() {
        // Scans every live thread by name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Audio Dispatcher") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
