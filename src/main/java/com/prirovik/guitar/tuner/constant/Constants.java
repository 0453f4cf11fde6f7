package com.prirovik.guitar.tuner.constant;

/**
 * Note names, index for index with the 108 notes of PitchFrequencyCalculator: C0 to B8.
 */
public final class Constants {

    private static final String[] SHARP_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private static final String[] FLAT_NAMES = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};

    /**
     * Names for a rising pitch: black keys as sharps ("C#4").
     */
    public static final String[] UP_SOUNDS = namesOverOctaves(SHARP_NAMES);

    /**
     * Names for a falling pitch: black keys as flats ("Db4").
     */
    public static final String[] DOWN_SOUNDS = namesOverOctaves(FLAT_NAMES);

    private Constants() {
    }

    private static String[] namesOverOctaves(final String[] octaveNames) {
        final String[] names = new String[9 * octaveNames.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = octaveNames[i % octaveNames.length] + (i / octaveNames.length);
        }
        return names;
    }
}
