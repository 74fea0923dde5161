package app.ui;

/** Smooth 1-D gradient noise in about -1..1, one stream per seed: the camera and lane shake and the tutorial wobble. */
public final class Noise {

  public static double sample(float x, double seed) {
    double cell = Math.floor(x);
    long i = (long) cell;
    double t = x - cell;
    double g0 = gradient(i, seed);
    double g1 = gradient(i + 1, seed);
    double fade = t * t * t * (t * (t * 6 - 15) + 10);
    // Each lattice point's gradient is a slope in -1..1; the two slopes are blended, so the
    // curve is 0 at whole x and reaches at most 0.5 between them, doubled to about -1..1.
    return 2.0 * (g0 * t + fade * (g1 * (t - 1) - g0 * t));
  }

  private static double gradient(long i, double seed) {
    long h = i * 0x9E3779B97F4A7C15L ^ Double.doubleToLongBits(seed);
    h ^= h >>> 33;
    h *= 0xff51afd7ed558ccdL;
    h ^= h >>> 33;
    h *= 0xc4ceb9fe1a85ec53L;
    h ^= h >>> 33;
    return (h >>> 11) * 0x1.0p-53 * 2.0 - 1.0;
  }
}
