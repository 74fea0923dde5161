package app.seed;

import com.badlogic.gdx.math.RandomXS128;

/** The project's seeded random: libGDX's RandomXS128 with inclusive ranges and a chance roll. */
public class LongRandom extends RandomXS128 {

    /** A float from min (inclusive) to max. */
    public float range(float min, float max) {
        return min + nextFloat() * (max - min);
    }

    /** An int from min to max, both inclusive. */
    public int randomInt(int min, int max) {
        return min + nextInt(max - min + 1);
    }

    /** True with the given probability (0 never, 1 always). */
    public boolean chance(float probability) {
        return nextFloat() < probability;
    }
}
