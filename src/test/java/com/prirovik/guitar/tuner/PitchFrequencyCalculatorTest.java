/*
 * Checks the note table built from a base frequency: 108 strictly rising entries from C0 to B8,
 * with A4 at index 57 (4*12+9), and half-up decimal rounding.
 */
package com.prirovik.guitar.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirovik.guitar.tuner.calc.PitchFrequencyCalculator;

import org.junit.Test;

public class PitchFrequencyCalculatorTest {

    @Test
    public void noteTableFor440RunsFromC0ToB8WithA4At440() {
        final float[] notes = PitchFrequencyCalculator.calculatePitchFrequenciesForBaseFrequency(440f);
        assertEquals(108, notes.length);
        assertEquals(16.35f, notes[0], 0);
        assertEquals(440f, notes[57], 0);
        assertEquals(7902.13f, notes[107], 0);
        // Strictly rising also means that no two notes share a frequency.
        for (int i = 1; i < notes.length; i++) {
            assertTrue(notes[i - 1] < notes[i]);
        }
    }

    @Test
    public void roundRoundsHalfUp() {
        assertEquals(2.35f, PitchFrequencyCalculator.round(2.345f, 2), 0);
    }
}
