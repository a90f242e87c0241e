/*
 * Static audio settings: idle, active and paused state codes, a maximum gain and a threshold.
 */
package io.swar.alap;

public class AudioSettings {
    public static int idleState = 0;
    public static int activeState = 1;
    public static int pausedState = 2;
    public static float maxGain = 10.f;
    public static float threshold = 0.5f;
}
