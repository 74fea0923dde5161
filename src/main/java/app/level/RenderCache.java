/*
 * Holds four int-keyed caches for a level: two map keys to lists of atlas regions, two map keys to
 * float buffers, alongside the game screen reference.
 */
package app.level;

import app.game.GameScreen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntMap;

/**
 * Holds per-key maps of texture lists and value buffers for a level.
 */

public class RenderCache {
    private IntMap<Array<TextureAtlas.AtlasRegion>> primaryCache = new IntMap();
    private IntMap<Array<TextureAtlas.AtlasRegion>> secondaryCache = new IntMap();
    private IntMap<FloatArray> tileCache = new IntMap();
    private IntMap<FloatArray> spriteCache = new IntMap();
    private GameScreen game;

    public RenderCache(GameScreen game) {
        this.game = game;
    }
}
