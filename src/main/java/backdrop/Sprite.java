/*
 * Places one backdrop image. init stores its position, size and flip, update shifts x left by
 * progress times the layer's scroll span, and draw renders the result. Pooled instances come from
 * one static pool.
 */
package backdrop;

import app.game.GameScreen;
import app.level.LevelGenerator;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Pool;

public class Sprite {
    /**
     * Static, so every layer shares it; a reused sprite keeps old values until init and update
     * overwrite them.
     */
    private static Pool<Sprite> POOL = new Pool<Sprite>() {
        @Override
        protected Sprite newObject() {
            return new Sprite();
        }
    };
    private GameScreen scene;
    private float startX;
    private float startY;
    private float drawX;
    private float drawY;
    private float width;
    private float height;
    private TextureAtlas.AtlasRegion image;
    private boolean flipped;
    private LevelGenerator level;

    /**
     * Obtains a pooled instance from the factory.
     */
    static public Sprite obtain() {
        return POOL.obtain();
    }

    /**
     * Recycles this instance, returning it to the factory’s pool.
     */
    public void recycle() {
        POOL.free(this);
    }

    public Sprite init(GameScreen scene, LevelGenerator level, float startX, float startY, float width, float height, TextureAtlas.AtlasRegion image, boolean flipHorizontal) {
        this.scene = scene;
        this.level = level;
        this.image = image;
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.flipped = flipHorizontal;
        return this;
    }

    public void draw() {
        scene.ghoulRenderer.drawFlippedRect(image, drawX, drawY, width, height, flipped, false, scene.viewRect);
    }

    public void update(float playerProgress, float scrollOffset) {
        // Only update sets drawX and drawY, so it must run before draw. Example: startX 2000,
        // progress 0.5 and span 1500 give 1250.
        drawX = startX - playerProgress * scrollOffset;
        drawY = startY;
    }
}
