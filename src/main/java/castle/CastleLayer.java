package castle;

import app.game.GameScreen;
import app.level.LevelGenerator;
import backdrop.Layer;
import backdrop.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/** The castle biome's far layer: a row of castle silhouettes standing on the view's bottom edge. */
public class CastleLayer implements Layer {
    private Array<Sprite> sprites = new Array<>();
    private float offsetX;

    /**
     * Like the other tiled layers the row spans levelLength * parallaxFactor + worldWidth, so its
     * right edge reaches the view's right edge at progress 1.
     */
    public CastleLayer(GameScreen world, LevelGenerator level, float parallaxFactor, float scale) {
        float width = level.levelLength * parallaxFactor + world.worldWidth;
        this.offsetX = width - world.worldWidth;

        TextureAtlas.AtlasRegion castle = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_schloss/parallax/Schloss_Parallaxe_Burg");
        float castleW = castle.originalWidth * scale;
        float castleH = castle.originalHeight * scale;

        // Two extra tiles cover the random start up to one tile left of zero and the last partial
        // tile.
        int count = (int) (width / castleW) + 2;
        float x = world.rng.visual.range(-castleW, 0);
        for (int i = 0; i < count; i++) {
            // Every other castle is mirrored so the row does not repeat too plainly.
            sprites.add(Sprite.obtain().init(world, level, x, 0f, castleW, castleH, castle, i % 2 == 1));
            x += castleW;
        }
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
