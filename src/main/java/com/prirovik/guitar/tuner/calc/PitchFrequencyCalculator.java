package com.prirovik.guitar.tuner.calc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PitchFrequencyCalculator {

    private PitchFrequencyCalculator() {
    }

    /**
     * Returns 108 ascending equal-tempered frequencies starting at baseFrequency / 32 * 2^(3/12).
     * For 440 Hz that is 16.35 Hz up to 7902.13 Hz. TunerActivity relies on the ascending order
     * for its midpoint ranges.
     */
    public static float[] calculatePitchFrequenciesForBaseFrequency(final float baseFrequency) {
        double startFrequency = baseFrequency / 32;
        final List<Double> pitchFrequencies = new ArrayList<Double>();

        // The first octave starts three half steps up. Later octaves start at 1 because step 12 of
        // one octave equals step 0 of the next, so no frequency repeats.
        int startHalfStep = 3;

        // ratio between the adjacent notes on a chromatic scale (assuming equal temperament)
        final double root = Math.pow(2, 1 / 12d);

        for (int i = 0; i < 10; i++) {
            for (int halfStep = startHalfStep; halfStep < 13; halfStep++) {
                // frequency of the note halfStep half steps above the start frequency of the i-th octave
                final double result = startFrequency * Math.pow(root, halfStep);
                pitchFrequencies.add(result);
                // The last octave stops after two notes: 10 + 8 * 12 + 2 = 108 entries.
                if (i == 9 && halfStep == 2) {
                    break;
                }
            }
            startFrequency = startFrequency * 2;
            startHalfStep = 1;
        }

        // Round to 2 decimal points
        final float[] pitchFrequenciesArray = new float[pitchFrequencies.size()];
        for (int i = 0; i < pitchFrequencies.size(); i++) {
            pitchFrequenciesArray[i] = round(pitchFrequencies.get(i).floatValue(), 2);
        }

        return pitchFrequenciesArray;
    }

    public static float round(float d, int decimalPlace) {
        // Going through Float.toString rounds the printed decimal, so 16.3516 becomes 16.35. The
        // float result may still not be exactly two decimals.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
