package app.level;

import app.game.Game;
import assets.Assets;
import util.Array2;
import util.IntBag;
import util.IntMap;

/**
 * Holds per-key maps of texture lists and value buffers for a level.
 */

public class RenderCache {
    private IntMap<Array2<Assets.Texture>> primaryCache = new IntMap();
    private IntMap<Array2<Assets.Texture>> secondaryCache = new IntMap();
    private IntMap<IntBag> tileCache = new IntMap();
    private IntMap<IntBag> spriteCache = new IntMap();
    private Game game;

    /**
     * Only the game reference is stored; all four maps start empty.
     */
    public RenderCache(Game game) {
        this.game = game;
    }
}
