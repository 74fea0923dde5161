/*
 * Builds one mountain row of the castle biome from tiled sprites, starting at a random x drawn
 * from the shared visual stream, then passes clear, draw and update on to each sprite. Every
 * sprite is updated with the scroll progress and the row's extra width as its offset.
 */
package castle;

import app.game.GameScreen;
import app.level.LevelGenerator;
import backdrop.Layer;
import backdrop.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * The castle biome's mountain rows: the back row (front false) stands on 0.3 of the view height,
 * the front row on the view's bottom edge; each is a tiled strip scrolled by its parallax factor.
 */
public class MountainLayer implements Layer {
    private Array<Sprite> sprites = new Array<>();
    private float offsetX;

    public MountainLayer(GameScreen world, LevelGenerator level, boolean front, float parallaxFactor, float scale) {
        float width = level.levelLength * parallaxFactor + world.worldWidth;
        // The extra width is the parallax distance scrolled over the level: for a levelLength of
        // 1000, a factor of 0.2 and a worldWidth of 1920, width is 2120 and offsetX is 200.
        this.offsetX = width - world.worldWidth;

        TextureAtlas.AtlasRegion mountains = (TextureAtlas.AtlasRegion) world.skin.getRegion(front
                ? "biome_schloss/parallax/Schloss_Parallaxe_BergeVG"
                : "biome_schloss/parallax/Schloss_Parallaxe_BergeHG");
        float tileW = mountains.originalWidth * scale;
        float tileH = mountains.originalHeight * scale;
        float baseY = front ? 0f : world.worldHeight * 0.3f;

        // With width 2120 and tileW 1000 this gives 4 tiles, 4000 wide. From a start no further
        // left than -1000, the row still ends at or past 3000, beyond 2120.
        int count = (int) (width / tileW) + 2;
        float x = world.rng.visual.range(-tileW, 0);
        for (int i = 0; i < count; i++) {
            sprites.add(Sprite.obtain().init(world, level, x, baseY, tileW, tileH, mountains, false));
            x += tileW;
        }
    }

    @Override
    public void clear() {
        for (Sprite sprite : sprites) {
            sprite.recycle();
        }
        // Once emptied, the list holds nothing, so a second clear recycles no sprite twice.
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
