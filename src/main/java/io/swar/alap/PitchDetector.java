/*
 * Estimates the pitch of a stream of 16-bit samples. pushSample fills a ring buffer, and every
 * hopSize samples it runs processFrame, which windows the latest windowSize samples, takes an FFT
 * and turns the power spectrum back into an autocorrelation. When the zero-lag energy passes
 * threshold, detectPitch picks the strongest autocorrelation peak, corrects its octave with
 * harmonicStrength (which reads the forward spectrum left in windowed) and refines the result.
 * Each frame's result goes into pitch and into a circular history in cents.
 */
package io.swar.alap;

public class PitchDetector {

  private FFT fft;

  /**
   * Taking 44100 as the sample rate, as getLatency does, 1470 samples gives one frame every 1/30
   * s.
   */
  public static int hopSize = 1470;

  private static final double baseFrequency = 220.0;
  private static final double semitoneFrequency = baseFrequency * Math.pow(2.0, 1.0 / 12);

  /**
   * These bounds, about 32.7 Hz and 4186 Hz, limit the autocorrelation lags that detectPitch
   * searches.
   */
  private static final double minFrequency = 55 * Math.pow(2, -0.75);
  private static final double maxFrequency = 7040 * Math.pow(2, -0.75);

  /**
   * The semitone step above 220 Hz is about 13.08 Hz; 44100 / 13.08 ≈ 3371, whose log2 of about
   * 11.7 truncates to 11, so windowSize is 2^12 = 4096 and FFT bins sit about 10.8 Hz apart.
   */
  public static final int windowSize = (int) Math.pow(2, (int) log2(44100.0 / (semitoneFrequency - baseFrequency)) + 1);

  private static double[] window = new double[windowSize];

  public static final double minNoteValue = log2(minFrequency);

  private double[] ringBuffer;
  private int ringPos;

  int bufferPos;
  private double[] windowed;
  private double[] spectrum;

  private double threshold;

  private float[] pitchHistory; // Pitch detection results (one per frame).
  private int historyPos; // Index into pitchHistory (not an absolute time).

  double pitch; // Detected pitch for the most recently completed frame, or -1.
  int frameCount; // Number of completed frames.

  static {
    for (int i = 0; i < windowSize; ++i) {
      // Hann window with 1/Short.MAX_VALUE folded in, so 16-bit samples come out in about [-1, 1].
      window[i] = (0.5 - 0.5 * Math.cos(2 * Math.PI * i / windowSize)) / Short.MAX_VALUE;
    }
  }

  public PitchDetector() {
    spectrum = new double[windowSize];
    bufferPos = 0;
    fft = new FFT(windowSize);
    windowed = new double[windowSize];
    pitch = -1;
    pitchHistory = new float[800];
    historyPos = 0;
    threshold = 6;
    frameCount = 0;
    ringBuffer = new double[windowSize];
    ringPos = 0;
    for (int i = 0; i < pitchHistory.length; ++i) {
      pitchHistory[i] = -1;
    }
  }

  private void processFrame() {
    // Window.
    for (int i = 0; i < windowSize; ++i) {
      // ringPos is the next slot to be written, which is the oldest sample, so the window runs
      // from oldest to newest; until windowSize samples have arrived, frames include the buffer's
      // initial zeros.
      windowed[i] = window[i] * ringBuffer[(ringPos + windowSize + i) % windowSize];
    }

    // Forward FFT.
    fft.transform(1, windowed);
    // Indices 0 and 1 are taken as lone real terms and each later pair (2i, 2i+1) as the real and
    // imaginary parts of bin i; the power goes into the real slot with a zero imaginary part.
    spectrum[0] = magnitudeSquared(windowed[0], 0);
    spectrum[1] = magnitudeSquared(windowed[1], 0);
    for (int i = 1; i < windowSize / 2; ++i) {
      spectrum[2 * i] = magnitudeSquared(windowed[2 * i], windowed[2 * i + 1]);
      spectrum[2 * i + 1] = 0;
    }

    // Inverse FFT => auto-correlation.
    fft.transform(-1, spectrum);

    // spectrum[0] is the zero-lag autocorrelation, the frame energy; its square root is what
    // threshold is compared against.
    double m = Math.sqrt(spectrum[0]);
    double pitchCandidate = -1;

    if (m >= threshold) {
      pitchCandidate = detectPitch();
    }

    pitch = pitchCandidate;
    pitchHistory[historyPos++] = toCents(pitch);
    // pitchHistory wraps after 800 frames; historyPos is the slot the next frame will fill.
    if (historyPos == pitchHistory.length) historyPos = 0;

    ++frameCount;
  }

  public static float toCents(double frequency) {
    // Cents above minFrequency: minFrequency itself gives 0 and twice it gives 1200; -1 stays -1.
    return frequency < 0 ? -1 : (float) ((log2(frequency) - minNoteValue) * 12 * 100);
  }

  private double harmonicStrength(double f0) {
    // Searches a narrow band of bins around f0, with a bin width of 44100 / windowSize, for the
    // strongest bin, then averages its power with its two neighbours and returns the square root.
    int k = (int) (1.0208333333333333 * f0 / (44100.0 / windowSize));
    int kMin = (int) (f0 * 0.9791666666666666 / (44100.0 / windowSize));

    double maxMagnitudeSquared = 0;
    int kMaxMagnitudeSquared = 0;
    for (int i = kMin; i <= k; ++i) {
      double s = magnitudeSquared(windowed[2 * i], windowed[2 * i + 1]);
      if (s > maxMagnitudeSquared){
        maxMagnitudeSquared = s;
        kMaxMagnitudeSquared = i;
      }
    }

    double magnitudeSquaredSum = maxMagnitudeSquared;
    magnitudeSquaredSum += magnitudeSquared(windowed[2 * (kMaxMagnitudeSquared - 1)], windowed[2 * (kMaxMagnitudeSquared - 1) + 1]);
    magnitudeSquaredSum += magnitudeSquared(windowed[2 * (kMaxMagnitudeSquared + 1)], windowed[2 * (kMaxMagnitudeSquared + 1) + 1]);
    return Math.sqrt(magnitudeSquaredSum / 3);
  }

  public static float getLatency() {
    return hopSize / 44100.0f;
  }

  public static double log2(double x) {
    return Math.log(x) / Math.log(2);
  }

  private double magnitudeSquared(double x, double y) {
    return x * x + y * y;
  }

  /**
   * Samples are stored raw; scaling happens through the window table.
   */
  public void pushSample(short sample) {
    ringBuffer[ringPos++] = sample;
    if (ringPos == windowSize) ringPos = 0;

    ++bufferPos;
    if (bufferPos == hopSize) {
      processFrame();
      bufferPos = 0;
    }
  }

  public void reset() {
    // Only the write and hop positions rewind; buffered samples, pitch, history and frameCount are
    // kept.
    ringPos = 0;
    bufferPos = 0;
  }

  // Estimates the pitch of the current frame from the auto-correlation, or returns -1 if none is found.
  double detectPitch() {
    // Find the amplitude and location of the highest non-zero lag peak.
    int i = (int) (44100.0 / maxFrequency) - 1;
    // The search starts at lag 9 (44100 / 4186 ≈ 10.5, truncated, minus 1); each aj and ai is the
    // largest of five consecutive lags, which smooths small ripples.
    double aj = spectrum[i];
    for (int j = 1; j < 5; ++j) if (spectrum[i + j] > aj) {
      aj = spectrum[i + j];
    }
    double dj = -1;
    int index = 0;
    double aMax = 0;

    // A peak is a lag where the smoothed value stops rising and starts falling, with flat steps
    // (diff 0) keeping the previous slope; the highest such peak up to about lag 1349 wins.
    while (i < 44100.0 / minFrequency + 1) {
      int next = i + 1;
      double ai = spectrum[next];

      for (int j = 1; j < 5; ++j) if (spectrum[next + j] > ai) {
        ai = spectrum[next + j];
      }

      double diff = ai - aj;
      if (diff < 0 && dj > 0 && aj > aMax) {
        index = i;
        aMax = aj;
      }
      if (diff != 0) {
        dj = diff;
        aj = ai;
      }
      i = next;
    }

    // No peak, or a peak below half the frame energy, means no clear periodicity.
    if (index == 0 || aMax < 0.5 * spectrum[0]) return -1;


    // Come up with an octave correction.
    double f0 = 44100.0 / index;
    // f0 comes from the peak lag, so lag 100 gives 441 Hz. The candidates f0/3, f0/2 and 2·f0 are
    // tried in that order, each kept only if its harmonic test passes; if the 2·f0 test also
    // fails, the frame is dropped when the combined strength at f0, 2·f0 and 3·f0 is below 0.7,
    // and otherwise estimate stays 2·f0.
    double s0 = harmonicStrength(f0);
    double estimate = f0 / 3;
    double s3 = harmonicStrength(estimate * 2);
    if (s0 < 0.24 || s3 <= 3.15 * s0 || estimate < minFrequency) {
      double s2 = harmonicStrength(1.5 * f0);
      if (s0 < 0.24 || s2 <= 1.0 * s0 || (estimate = f0 / 2) < minFrequency) {
        estimate = 2 * f0;
        double s1 = harmonicStrength(estimate);
        double s4 = harmonicStrength(3 * f0);
        if (s1 < 0.24 || s1 <= 1.25 * s0 || s4 >= 0.06 * s1 || estimate > maxFrequency) {
          if (Math.sqrt(s0 * s0 + s1 * s1 + s4 * s4) < 0.7) return -1;
        }
      }
    }

    // len is windowSize/2 - 1 = 2047, the highest lag used for refining.
    int len = windowSize / 2 - 1;

    // Refine the estimate from the peaks near its multiples.
    int k1 = (int) (len / (44100.0 / estimate));
    // k1 counts how many periods of estimate fit in len; at 441 Hz (a period of 100 lags) it is
    // 20.
    int count = 1;

    for (int k = 2; k <= k1; ++k) {
      double f = k * 44100.0;
      // t is the lag of k periods at the current mean estimate/count; for a 441 Hz mean and k = 2,
      // lags 197 to 203 are searched.
      double t  = f / (estimate / count);
      int t3 = (int) t;
      int endSample = t3 + 3;
      if (endSample >= windowSize / 2) endSample = windowSize / 2 -1;
      int bestSample = endSample;
      double max = spectrum[endSample];
      for (int j = t3 - 3; j <= endSample; ++j) {
        if (spectrum[j] >= max) {
          max = spectrum[j];
          bestSample = j;
        }
      }
      // Only a maximum strictly inside the window is accepted, and k·44100/bestSample then adds
      // another frequency reading to the running sum.
      if (bestSample != t3 - 3 && bestSample != endSample) {
        estimate += f / bestSample;
        ++count;
      }
    }
    // Dividing the sum by the number of readings gives their mean, which is then halved.
    return estimate / count / 2;
  }

  public double getPitch() {
    return pitch;
  }

  public float[] getPitchHistory() {
    return pitchHistory;
  }

  public int getHistoryPos() {
    return historyPos;
  }

  public int getHistorySize() {
    return pitchHistory.length;
  }

  public double getThreshold() {
    return threshold;
  }

  public int getFrameCount() {
    return frameCount;
  }

  public void setThreshold(double threshold) {
    this.threshold = threshold;
  }
}
