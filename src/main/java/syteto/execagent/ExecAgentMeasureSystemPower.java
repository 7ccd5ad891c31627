package syteto.execagent;

/**
 * Measures how fast this machine computes: a fixed piece of work is timed and compared with the
 * time that a reference machine needs for it (REFERENCE_MILLIS). A speed factor of 2.0 means twice
 * as fast as the reference.
 */
public class ExecAgentMeasureSystemPower {

  static final long REFERENCE_MILLIS = 1000;
  static final int ROUNDS = 20000000;

  private float speedFactor = -1f;

  public void execute() {
    long best = Long.MAX_VALUE;
    for (int run = 0; run < 3; run++) {
      long start = System.nanoTime();
      work();
      best = Math.min(best, System.nanoTime() - start);
    }
    double millis = Math.max(best / 1000000.0, 0.001);
    speedFactor = (float) (REFERENCE_MILLIS / millis);
  }

  // --- integer and floating point work whose result is used, so that it can't be left out
  private static double sink;
  private static void work() {
    double d = 0;
    long x = 1;
    for (int i = 1; i < ROUNDS; i++) {
      x = x * 31 + i;
      d += (x & 1023) / (double) i;
    }
    sink = d;
  }

  public float getSpeedFactor() {
    return speedFactor;
  }

}
