/*
 * Pitch direction between readings: up, down, or no change.
 */
package com.prirovik.guitar.tuner.constant;

public enum SoundChange {

    UP,
    DOWN,
    NO_CHANGE

}
