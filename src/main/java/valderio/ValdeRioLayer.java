package valderio;

import app.game.GameScreen;
import app.level.LevelGenerator;
import backdrop.Layer;
import backdrop.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * The grass biome's river-valley strip between the tree rows: one reused object that setup fills
 * with pooled sprites tiled across the layer width at baseY.
 */
public class ValdeRioLayer implements Layer {
    private Array<Sprite> sprites = new Array<>();
    private float offsetX;

    /** Old sprites stay unless clear() runs first, as BiomeBackground does before every build. */
    public Layer setup(GameScreen world, LevelGenerator level, float parallaxFactor, float scale, float baseY) {
        float width = level.levelLength * parallaxFactor + world.worldWidth;
        this.offsetX = width - world.worldWidth;

        TextureAtlas.AtlasRegion valley = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_gras/parallax/set_1/ValdeRio");
        float tileW = valley.originalWidth * scale;
        float tileH = valley.originalHeight * scale;

        int count = (int) (width / tileW) + 2;
        float x = world.rng.visual.range(-tileW, 0);
        for (int i = 0; i < count; i++) {
            sprites.add(Sprite.obtain().init(world, level, x, baseY, tileW, tileH, valley, world.rng.visual.nextBoolean()));
            x += tileW;
        }
        return this;
    }

    @Override
    public void clear() {
        for (Sprite sprite : sprites) {
            sprite.recycle();
        }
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
            sprite.update(scrollProgress, offsetX);
        }
    }
}
