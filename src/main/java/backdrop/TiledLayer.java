/*
 * Covers one parallax depth with a band of repeated texture tiles, optionally plus a stretched
 * overlay filling the space above or below the band. The constructor lays everything out once.
 * update then slides every piece by progress times the layer's scroll span, so the whole band
 * moves as one.
 */
package backdrop;

import app.game.GameScreen;
import app.level.LevelGenerator;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class TiledLayer implements Layer {
    private GameScreen scene;
    private float width;
    private float height;
    private Array<Sprite> sprites = new Array<>();
    private float offset;

    public TiledLayer(GameScreen scene, LevelGenerator level, TextureAtlas.AtlasRegion texture, TextureAtlas.AtlasRegion overlay, boolean anchorTop, boolean overlayInset, float verticalRatio, float parallaxFactor, float scale) {
        this.scene = scene;
        // The worldWidth terms cancel: width = length * parallaxFactor + worldWidth. Example: length
        // 10000, factor 0.15, view 1920 gives 3420.
        width = (level.levelLength + scene.worldWidth - scene.worldWidth) * parallaxFactor + scene.worldWidth;
        height = scene.worldHeight;
        offset = width - scene.worldWidth;
        float tileWidth = texture.originalWidth * scale;
        float tileHeight = texture.originalHeight * scale;
        // Two spare tiles cover the truncated remainder and the random left shift. Example: width
        // 3420 and tile 1000 give 5.
        int count = (int) (width / tileWidth) + 2;
        float baseX = scene.rng.visual.range(-tileWidth, 0);
        for (int i = 0; i < count; i++) {
            Sprite sprite = new Sprite();
            // anchorTop puts the tile's higher edge on the ratio line; otherwise its lower edge
            // sits there.
            if (anchorTop) {
                sprite.init(scene, level, baseX + i * tileWidth, height * verticalRatio - tileHeight, tileWidth, tileHeight, texture, false);
                sprites.add(sprite);
            } else {
                sprite.init(scene, level, baseX + i * tileWidth, height * verticalRatio, tileWidth, tileHeight, texture, false);
                sprites.add(sprite);
            }
        }
        if (overlay != null) {
            // An inset overlay runs from the band's higher edge up to worldHeight. Otherwise it
            // runs from y 0 to the band's lower edge. Either way it spans the layer width from x
            // 0.
            if (overlayInset) {
                float overlayY = anchorTop ? height * verticalRatio : height * verticalRatio + tileHeight;
                Sprite sprite = new Sprite();
                sprite.init(scene, level, 0, overlayY, width, height - overlayY, overlay, false);
                sprites.add(sprite);
            } else {
                float overlayY = anchorTop ? height * verticalRatio - tileHeight : height * verticalRatio;
                Sprite sprite = new Sprite();
                sprite.init(scene, level, 0, 0, width, overlayY, overlay, false);
                sprites.add(sprite);
            }
        }
    }

    /* Clears all sprites */
    @Override
    public void clear() {
        // These sprites were built with new, not taken from the pool, so they are only dropped.
        sprites.clear();
    }

    @Override
    public void draw() {
        for (Sprite sprite : sprites) {
            sprite.draw();
        }
    }

    @Override
    public void update(float deltaTime, float scrollProgress) {
        for (Sprite sprite : sprites) {
            sprite.update(scrollProgress, offset);
        }
    }
}
