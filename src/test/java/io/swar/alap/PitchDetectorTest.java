/*
 * Feeds PitchDetector one second of 44100 Hz samples and checks the pitch it reports for a tone, a
 * tone with falling harmonics, and near silence, which reads as -1.
 */
package io.swar.alap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PitchDetectorTest {

  /** Pushes one second of the given harmonics (amplitudes of full scale, the first at f0). */
  private static double pitchOf(double f0, double... amplitudes) {
    PitchDetector detector = new PitchDetector();
    for (int i = 0; i < 44100; ++i) {
      double sample = 0;
      for (int h = 1; h <= amplitudes.length; ++h) {
        sample += amplitudes[h - 1] * Math.sin(2 * Math.PI * h * f0 * i / 44100);
      }
      detector.pushSample((short) (sample * Short.MAX_VALUE));
    }
    return detector.getPitch();
  }

  @Test
  public void findsTheFrequencyOfATone() {
    assertEquals(220, pitchOf(220, 1.0 / 3), 1);
  }

  @Test
  public void findsTheFundamentalOfAToneWithHarmonics() {
    assertEquals(110, pitchOf(110, 0.3, 0.15, 0.1, 0.075), 1);
  }

  @Test
  public void findsNoPitchInNearSilence() {
    assertEquals(-1, pitchOf(220, 0.001), 0);
  }

  @Test
  public void centsCountFromTheLowestNote() {
    // 2 × 55 × 2^-0.75 is an octave (1200 cents) above 55 × 2^-0.75, the base cents count from; -1
    // passes through unchanged.
    assertEquals(1200, PitchDetector.toCents(2 * 55 * Math.pow(2, -0.75)), 0.01);
    assertEquals(-1, PitchDetector.toCents(-1), 0);
  }
}
