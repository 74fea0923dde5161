package app.seed;

/**
 * The game's random streams (GameScreen.rng): level and secondary are reseeded by LevelGenerator for
 * every level (from SeedSource), visual is never seeded and serves what only looks random.
 */
public class RandomStreams {

    /** Level layout: terrain, obstacles, path, decorations placed in the level. */
    public LongRandom level = new LongRandom();
    /** Second per-level stream (seeded with the next level's seed): biome roll, pipe sprite variants. */
    public LongRandom secondary = new LongRandom();
    /** Unseeded: backgrounds, parallax, particles. */
    public LongRandom visual = new LongRandom();
}
