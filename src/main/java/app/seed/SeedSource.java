package app.seed;

import app.game.GameScreen;
import com.renneno.tap.tap.goose.premium.json.JMap;

/** The level seeds: one fixed seed per campaign level, and one per level of a versus map variant. */
public class SeedSource {

    private static final long BASE_SEED = 7184215343659214631L;

    private GameScreen game;
    private LongRandom random;

    public SeedSource(GameScreen game) {
        this.game = game;
    }

    public void init() {
        random = new LongRandom();
    }

    /** The seed of campaign level levelIndex; the same on every run. */
    public long seedFor(int levelIndex) {
        random.setSeed(BASE_SEED + levelIndex);
        return random.nextLong();
    }

    /** The seed of level levelIndex of a map variant: it follows the map's own seed. */
    public long variantSeed(int levelIndex, JMap variant) {
        random.setSeed(variant.getSeed() * 31L + levelIndex);
        return random.nextLong();
    }
}
