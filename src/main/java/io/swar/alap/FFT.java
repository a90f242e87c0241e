package io.swar.alap;

/**
 * In-place FFT of n real values, n a power of two. Sign 1 is the forward transform, packed as
 * data[0] the real DC bin, data[1] the real Nyquist bin, then (re, im) pairs for bins 1 to n/2-1.
 * Sign -1 takes that packing back to n real values, unscaled: the result is n/2 times the input.
 */
public class FFT {
  private final int n;

  public FFT(int n) {
    this.n = n;
  }

  public void transform(int sign, double[] data) {
    // The n real values are taken as n/2 complex ones, even samples real and odd imaginary.
    if (sign == 1) {
      complexTransform(sign, data);
      split(sign, data);
      double re = data[0];
      data[0] = re + data[1];
      data[1] = re - data[1];
    } else {
      double dc = data[0];
      data[0] = (dc + data[1]) / 2;
      data[1] = (dc - data[1]) / 2;
      split(sign, data);
      complexTransform(sign, data);
    }
  }

  /**
   * Turns the half-size complex spectrum into the real one (sign 1), or back (sign -1), a pair of
   * bins k and n/2-k at a time.
   */
  private void split(int sign, double[] data) {
    int half = n / 2;
    for (int k = 1; k <= half / 2; ++k) {
      int l = half - k;
      double theta = 2 * Math.PI * k / n;
      double wr = -Math.sin(theta);
      double wi = -sign * Math.cos(theta);
      double er = (data[2 * k] + data[2 * l]) / 2;
      double ei = (data[2 * k + 1] - data[2 * l + 1]) / 2;
      double dr = (data[2 * k] - data[2 * l]) / 2;
      double di = (data[2 * k + 1] + data[2 * l + 1]) / 2;
      double fr = dr * wr - di * wi;
      double fi = dr * wi + di * wr;
      data[2 * k] = er + fr;
      data[2 * k + 1] = ei + fi;
      data[2 * l] = er - fr;
      data[2 * l + 1] = fi - ei;
    }
  }

  /**
   * Radix-2 transform of the n/2 complex values in data, forward for sign 1 and unscaled inverse
   * for sign -1.
   */
  private void complexTransform(int sign, double[] data) {
    int half = n / 2;
    for (int i = 1, j = 0; i < half; ++i) {
      int bit = half >> 1;
      for (; (j & bit) != 0; bit >>= 1) {
        j ^= bit;
      }
      j ^= bit;
      if (i < j) {
        double re = data[2 * i];
        double im = data[2 * i + 1];
        data[2 * i] = data[2 * j];
        data[2 * i + 1] = data[2 * j + 1];
        data[2 * j] = re;
        data[2 * j + 1] = im;
      }
    }
    for (int len = 2; len <= half; len <<= 1) {
      for (int k = 0; k < len / 2; ++k) {
        double theta = -sign * 2 * Math.PI * k / len;
        double wr = Math.cos(theta);
        double wi = Math.sin(theta);
        for (int start = 0; start < half; start += len) {
          int a = 2 * (start + k);
          int b = a + len;
          double tr = data[b] * wr - data[b + 1] * wi;
          double ti = data[b] * wi + data[b + 1] * wr;
          data[b] = data[a] - tr;
          data[b + 1] = data[a + 1] - ti;
          data[a] += tr;
          data[a + 1] += ti;
        }
      }
    }
  }
}
