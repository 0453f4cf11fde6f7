/*
 * Checks two small rules without audio: how the Tuner gauge names the current note and its two
 * neighbours according to the pitch's direction, and how StreamList keeps only its newest
 * elements, newest first.
 */
package com.prirovik.guitar.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirovik.guitar.tuner.constant.SoundChange;
import com.prirovik.guitar.tuner.util.StreamList;
import com.prirovik.guitar.tuner.view.Tuner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TunerRulesTest {

    @Test
    public void gaugeNamesRisingNotesWithSharpsFallingWithFlatsAndKeepsTheLastOtherwise() {
        final Tuner gauge = new Tuner(RuntimeEnvironment.getApplication());
        // Sound index 1 is C#0 or Db0, with C0 and D0 as its neighbours.
        gauge.setSound(1);
        gauge.setSoundChange(SoundChange.UP);
        assertEquals(Arrays.asList("C#0", "C0", "D0"), Microphone.texts(gauge).subList(0, 3));
        gauge.setSoundChange(SoundChange.DOWN);
        assertEquals("Db0", Microphone.texts(gauge).get(0));
        // NO_CHANGE keeps the naming of the previous direction, which is flats here.
        gauge.setSoundChange(SoundChange.NO_CHANGE);
        assertEquals("Db0", Microphone.texts(gauge).get(0));
    }

    @Test
    public void streamListKeepsTheNewestUpToItsCapacity() {
        final StreamList<Integer> pitches = new StreamList<>(3);
        for (int pitch = 1; pitch <= 5; pitch++) {
            pitches.addFirst(pitch);
        }
        final List<Integer> kept = new ArrayList<>();
        pitches.forEach(kept::add);
        // With capacity 3, adding 1 to 5 keeps 5, 4 and 3, newest first.
        assertEquals(Arrays.asList(5, 4, 3), kept);
        pitches.clear();
        assertTrue(!pitches.iterator().hasNext());
    }
}
