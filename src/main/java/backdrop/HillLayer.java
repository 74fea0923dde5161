/*
 * Lays out a row of randomly chosen, scaled and flipped hill sprites for one parallax depth and
 * scrolls them by level progress. init computes the layer width and scroll span from the level
 * length and a parallax factor, then fills the first strip of that width. update adds another
 * strip each time progress passes the number of strips so far, only for the active level. Hills
 * are chained left to right through nextX, and the sprites come from the shared Sprite pool and
 * return to it on clear.
 */
package backdrop;

import app.game.GameScreen;
import app.level.LevelGenerator;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.seed.LongRandom;
import com.badlogic.gdx.utils.Array;

public class HillLayer implements Layer {
    private GameScreen scene;
    /**
     * Layer width: level length times parallax factor plus view width; also the width of each
     * spawned strip.
     */
    private float startX;
    private float height;
    /**
     * Width minus view width: how far sprites slide between progress 0 and 1.
     */
    private float scrollOffset;
    private Array<Sprite> sprites = new Array<>();
    private LevelGenerator level;
    private float speed;
    /**
     * Picks the art set in spawnHills; 2 gives zero-size hills, 4 packs hills edge to edge.
     */
    private int variant;
    private float wind;
    private float nextX;
    /**
     * Number of strips filled so far, compared against progress in update.
     */
    private float elapsed;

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
        // init fills one strip, so the next spawn waits until progress exceeds 1. After that,
        // progress 2.3 needs two more updates, one strip each.
        if (scrollProgress > elapsed && level == scene.activeLevel) {
            spawnHills(scene.rng.visual);
        }
        for (Sprite sprite : sprites) {
            sprite.update(scrollProgress, scrollOffset);
        }
    }

    private void spawnHills(LongRandom dynamicRandom) {
        // Strip n reaches x equal to startX times n. Example: with startX 4920, the second call
        // adds hills until nextX passes 9840.
        elapsed += 1;
        while (!(nextX > startX * elapsed)) {
            float w = 0;
            float h = 0;
            float variance1 = 1f;
            float variance2 = 1f;
            TextureAtlas.AtlasRegion sprite = null;
            // A coin flip picks one of two options per variant; variants 3 and 4 use the same art
            // either way.
            if (dynamicRandom.nextBoolean()) {
                switch (variant) {
                    case 0:
                        sprite = (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_gras/parallax/set_1/Hills_V1");
                        var stretchVar = dynamicRandom.range(1.3f, 1.6f);
                        w = 1666;
                        h = 332;
                        variance1 = stretchVar;
                        variance2 = stretchVar;
                        break;
                    case 1:
                        sprite = (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_gras/parallax/set_1/Hills_V2");
                        stretchVar = 1.1f * dynamicRandom.range(0.6f, 1.3f);
                        w = 1292;
                        h = 229;
                        variance1 = stretchVar;
                        variance2 = stretchVar;
                        break;
                    case 2:
                        w = 0;
                        h = 0;
                        break;
                    case 3:
                        sprite = (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_gras/parallax/set_1/hill_neu_4");
                        stretchVar = 0.8f * dynamicRandom.range(0.6f, 1.0f);
                        // 1.4285715 is 1/0.7. Example: a draw of 0.8 gives stretchVar 0.64 and
                        // variance1 about 0.914; the extra height factor keeps the height scale at
                        // or below the width scale.
                        variance2 = stretchVar * dynamicRandom.range(0.8f, 1.0f) * 1.4285715f;
                        w = 880;
                        h = 187;
                        variance1 = stretchVar * 1.4285715f;
                        break;
                    case 4:
                        sprite = (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_gras/parallax/set_1/hill_neu_6");
                        w = 1149;
                        h = 192;
                        break;
                }
            } else {
                switch (variant) {
                    case 0:
                        sprite = (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_gras/parallax/set_1/Hills_V3");
                        var stretchVar = dynamicRandom.range(0.6f, 1.2f);
                        w = 1260;
                        h = 684;
                        variance1 = stretchVar;
                        variance2 = stretchVar;
                        break;
                    case 1:
                        sprite = (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_gras/parallax/set_1/Hills_V4");
                        stretchVar = 1.1f * dynamicRandom.range(0.6f, 0.9f);
                        w = 1026;
                        h = 411;
                        variance1 = stretchVar;
                        variance2 = stretchVar;
                        break;
                    case 2:
                        w = 0;
                        h = 0;
                        break;
                    case 3:
                        sprite = (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_gras/parallax/set_1/hill_neu_4");
                        // Here 0.7 and 1/0.7 cancel, so variance1 is just the drawn value, 0.6 to
                        // 1.0.
                        stretchVar = 0.7f * dynamicRandom.range(0.6f, 1.0f);
                        variance2 = stretchVar * dynamicRandom.range(0.8f, 1.0f) * 1.4285715f;
                        w = 880;
                        h = 187;
                        variance1 = stretchVar * 1.4285715f;
                        break;
                    case 4:
                        sprite = (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_gras/parallax/set_1/hill_neu_6");
                        w = 1149;
                        h = 192;
                        break;
                }
            }
            float adjustedWidth = w * wind * variance1;
            // A negative speed such as -0.04 puts the hill bottoms below y 0.
            float finalY = (height * speed);
            float adjustedTopWidth = adjustedWidth;
            float adjustedTopHeight = h * wind * variance2;
            Sprite sprite1 = Sprite.obtain();
            sprite1.init(scene, level, nextX, finalY, adjustedTopWidth, adjustedTopHeight, sprite, dynamicRandom.nextBoolean());
            sprites.add(sprite1);
            // Variant 4 leaves no gap; the others add a random gap of 0 to 1000 after each hill.
            if (variant == 4) {
                nextX += adjustedWidth;
            } else {
                nextX += adjustedWidth + dynamicRandom.range(0, 1000);
            }
        }
    }

    public Layer init(GameScreen scene, LevelGenerator level, float speed, float parallaxFactor, int hillsType, float hillsOffset) {
        this.scene = scene;
        this.level = level;
        this.speed = speed;
        this.variant = hillsType;
        this.wind = hillsOffset;
        // Example: length 10000, factor 0.3 and view 1920 give width 4920 and scrollOffset 3000.
        this.startX = (level.levelLength + scene.worldWidth - scene.worldWidth) * parallaxFactor + scene.worldWidth;
        this.height = scene.worldHeight;
        this.scrollOffset = startX - scene.worldWidth;
        nextX = scene.rng.visual.range(-500, 0);
        elapsed = 0;
        spawnHills(scene.rng.visual);
        return this;
    }
}
