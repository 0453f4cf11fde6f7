/*
 * Feeds Robolectric's AudioRecord shadow a synthetic sine and reads what a view draws. play
 * installs a new source for every later recording. Each read fills 16-bit little-endian samples
 * and advances a phase that is kept across reads, so the wave stays continuous. It then sleeps
 * about as long as the audio lasts, pacing capture like a live microphone. frequency is volatile,
 * so a test thread can change it while the recording thread reads.
 */
package com.prirovik.guitar.tuner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Robolectric's microphone playing a sine in real time (silence at 0 Hz), and what the gauge draws.
 */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {

    /** The rate that TunerActivity picks under Robolectric. */
    private static final int SAMPLE_RATE = 44100;

    public volatile double frequency;
    private double phase;

    public static Microphone play(final double frequency) {
        final Microphone microphone = new Microphone();
        microphone.frequency = frequency;
        ShadowAudioRecord.setSource(microphone);
        return microphone;
    }

    @Override
    public int readInByteArray(final byte[] data, final int offset, final int size, final boolean isBlocking) {
        // Two bytes a sample, low byte first; an odd trailing byte is left unwritten but still
        // counted in the returned size.
        for (int i = 0; i + 1 < size; i += 2) {
            // An amplitude of 8000 out of 32767 keeps the sine well inside the short range.
            final short sample = (short) (Math.sin(phase) * 8000);
            phase += 2 * Math.PI * frequency / SAMPLE_RATE;
            data[offset + i] = (byte) sample;
            data[offset + i + 1] = (byte) (sample >> 8);
        }
        try {
            // size bytes are size/2 samples, which last size*1000/(2*SAMPLE_RATE) ms: 4096 bytes
            // sleep 46 ms.
            Thread.sleep(size * 500L / SAMPLE_RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }

    /** Draws the view on a recording canvas (Robolectric's legacy graphics). */
    public static ShadowLegacyCanvas draw(final View view) {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    public static List<String> texts(final View view) {
        final ShadowLegacyCanvas canvas = draw(view);
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** Idles the main looper while frames arrive, until the view draws all the texts. */
    public static List<String> await(final View view, final String... expected) throws InterruptedException {
        // Polls for up to 20 seconds. Idling the main looper runs the work queued from incoming
        // frames before each redraw is read.
        final long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            final List<String> drawn = texts(view);
            if (drawn.containsAll(Arrays.asList(expected))) {
                return drawn;
            }
            Thread.sleep(20);
        }
        // fail throws, so the null return is never reached.
        fail("expected " + Arrays.toString(expected) + ", drawn " + texts(view));
        return null;
    }
}
