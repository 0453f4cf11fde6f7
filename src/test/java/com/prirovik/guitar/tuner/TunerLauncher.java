/*
 * Runs one test that grants both permissions, installs the Microphone source at the -Dtone
 * frequency, builds the tuner and lets it run for about two seconds. It then renders the whole
 * window into a PNG and prints the file's path. Native graphics mode makes the draw produce real
 * pixels instead of only recorded calls.
 */
package com.prirovik.guitar.tuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.prirovik.guitar.tuner.activity.TunerActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the Android host: a user allows the permissions, plays the
 * tone given by -Dtone (in Hz; silence without it) and sees the tuner, written to target/tuner.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TunerLauncher {

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the property it parses "0", which Microphone plays as silence.
        Microphone.play(Double.parseDouble(System.getProperty("tone", "0")));
        final Activity tuner = Robolectric.buildActivity(TunerActivity.class).setup().get();
        // 100 rounds of idling and 20 ms sleeps give about two seconds of frames, with their
        // queued work run on the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        final View window = tuner.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view.
        final Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream file = new FileOutputStream("target/tuner.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("target/tuner.png");
        // Back stops recording before the test ends.
        tuner.onBackPressed();
    }
}
