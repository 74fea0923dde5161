/*
 * Scatters randomly chosen tree sprites along a parallax strip and adds more as scrolling
 * advances. init sets the strip width and the first x, then runs one populate pass with the visual
 * random. After that, update runs further passes with the level random, but only for
 * world.activeLevel. clear recycles the pooled sprites.
 */
package backdrop;

import app.game.GameScreen;
import app.level.LevelGenerator;
import app.seed.LongRandom;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class TreeLayer implements Layer {

    private GameScreen world;
    private LevelGenerator level;
    private Array<Sprite> sprites = new Array<>();
    private float offsetX;
    private float width;
    private float top;
    private float baseY;
    private float nextX;
    private float scale;
    private float gap;
    private int count;
    private int kind;

    /**
     * Counts populate passes. It is both the fill target, in multiples of the strip width, and the
     * threshold update compares offsetZ against.
     */
    private float limit;

    /**
     * Each pass raises limit by one and adds at least one tree, then continues until nextX reaches
     * limit times the strip width. With a width of 5200, the first pass stops at 5200 and the
     * second at 10400.
     */
    private void populate(LongRandom random) {
        limit++;

        final String setId = "set_1";
        TextureAtlas.AtlasRegion texture;
        // These locals shadow the width field, so the loop's end condition has to use this.width.
        float width, height;
        do {
            float randomValue = random.nextFloat();
            float scaleVar = random.range(0.8f, 1.3f);
            // With kind 0, a roll of 0.95, scaleVar 1.0 and scale 0.5, the wide tree_04 is chosen
            // and its doubled variation gives a finalScale of 1.0, so the sprite is 519 by 311.
            if (kind == 0) {
                if (randomValue < 0.3f) {
                    texture = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_gras/parallax/" + setId + "/BG_tree_01");
                    height = 552f;
                    width = 415f;
                } else if (randomValue < 0.6f) {
                    texture = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_gras/parallax/" + setId + "/BG_tree_02");
                    height = 466f;
                    width = 310f;
                } else if (randomValue < 0.9f) {
                    texture = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_gras/parallax/" + setId + "/BG_tree_03");
                    height = 466f;
                    width = 310f;
                } else {
                    texture = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_gras/parallax/" + setId + "/BG_tree_04");
                    height = 311f;
                    width = 519f;
                    scaleVar *= 2;
                }
            } else if (kind == 1) {
                if (randomValue < 0.3333f) {
                    texture = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_gras/parallax/bg_trees/BG_tree_01");
                    height = 552f;
                    width = 415f;
                } else if (randomValue < 0.6666f) {
                    texture = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_gras/parallax/bg_trees/BG_tree_02");
                    height = 466f;
                    width = 310f;
                } else {
                    texture = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_gras/parallax/bg_trees/BG_tree_03");
                    height = 466f;
                    width = 310f;
                }
                // The three factors multiply to about 0.667, so a scaleVar of 1.2 becomes 0.8.
                scaleVar *= 0.8f;
                scaleVar *= 3.3333333f;

                scaleVar *= 0.25f;
            } else {
                // Any other kind places a zero-size sprite with a null texture and still advances
                // nextX by the short gap.
                texture = null;
                height = 0f;
                width = 0f;
            }

            float finalScale = scale * scaleVar;
            Sprite sprite = Sprite.obtain();
            sprite.init(world, level, nextX, baseY, width * finalScale, height * finalScale, texture, random.nextBoolean());
            sprites.add(sprite);

            if (kind == 0) {
                nextX += random.range(200, 4000);
            } else {
                nextX += random.range(10, 300);
            }

        } while (nextX < limit * this.width);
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
    public void update(float delta, float offsetZ) {

        // Because limit counts whole passes, a new pass starts each time offsetZ rises past the
        // current count.
        if (offsetZ > limit && level == world.activeLevel) {
            populate(world.rng.level);
        }

        for (Sprite sprite : sprites) {
            sprite.update(offsetZ, offsetX);
        }
    }

    public Layer init(GameScreen world, LevelGenerator level, float offset, float scale, float baseY, int kind) {
        this.world = world;
        this.level = level;
        this.gap = gap;
        this.count = count;
        this.scale = scale;
        this.baseY = baseY;
        this.kind = kind;
        // Example: levelLength 10000, offset 0.5 and worldWidth 200 give width 5200 and offsetX 5000.
        width = (level.levelLength + world.worldWidth - world.worldWidth) * offset + world.worldWidth;
        top = world.worldHeight;
        // The first tree starts 400 to 1000 in, drawn from the visual random.
        nextX = world.rng.visual.range(400, 1000);
        this.offsetX = width - world.worldWidth;
        // Starting limit at zero makes the first pass fill up to one strip width.
        limit = 0f;
        populate(world.rng.visual);
        return this;
    }
}
