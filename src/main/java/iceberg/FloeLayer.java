/*
 * Builds a fixed row of ice-floe sprites in its constructor and only scrolls them afterwards; no
 * sprites are ever added later. The tiles alternate between a base texture and a variation texture
 * and sit at a height of offset times worldHeight. One filler sprite is stretched under the whole
 * row. clear recycles every pooled sprite.
 */
package iceberg;

import app.game.GameScreen;
import app.level.LevelGenerator;
import backdrop.Layer;
import backdrop.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class FloeLayer implements Layer {
    private Array<Sprite> particles = new Array<>();
    private GameScreen world;
    private float width;
    private float offsetY;
    private float top;

    public FloeLayer(GameScreen world, LevelGenerator level, float offset, float width, float scale) {
        this.world = world;
        float w = width;
        // The width argument works as the parallax factor, because the sum reduces to levelLength.
        // For example, levelLength 10000, width 0.5 and worldWidth 200 give 5200.
        this.width = (level.levelLength + world.worldWidth - world.worldWidth) * w + world.worldWidth;
        float h = offset;
        this.top = world.worldHeight;
        // offsetY is how far the strip extends past one screen, and it is passed to every sprite
        // on update.
        this.offsetY = this.width - world.worldWidth;

        TextureAtlas.AtlasRegion eis = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_eis/parallax/Snow_Parallaxe_Eisscholle");
        float eisW = eis.originalWidth * scale;
        float eisH = eis.originalHeight * scale;

        TextureAtlas.AtlasRegion eisVariation = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_eis/parallax/Snow_Parallaxe_Eisscholle_Variation");
        float eisVarW = eisVariation.originalWidth * scale;
        float eisVarH = eisVariation.originalHeight * scale;

        // Truncation loses less than one tile, and the row can start up to one tile left of zero,
        // so two extra tiles keep it ending past this.width. A width of 5200 with 400-wide tiles
        // gives 15 tiles.
        int count = (int) (this.width / eisW) + 2;
        float startX = world.rng.visual.range(-eisW, 0);
        for (int i = 0; i < count; i++) {
            Sprite s;
            float currentW, currentH;
            // Even indices use the base floe and odd indices use the variation at its own size.
            if (i % 2 == 0) {
                currentW = eisW;
                currentH = eisH;
                s = Sprite.obtain().init(world, level, startX, h * top, currentW, currentH, eis, false);
            } else {
                currentW = eisVarW;
                currentH = eisVarH;
                s = Sprite.obtain().init(world, level, startX, h * top, currentW, currentH, eisVariation, false);
            }
            // tiles are spaced by the base floe width
            startX += eisW;
            particles.add(s);
        }

        TextureAtlas.AtlasRegion erweiterung = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_eis/parallax/Snow_Parallaxe_Eisscholle_Erweiterung");
        // The filler is added last, so draw() renders it after every tile. It spans from zero up
        // to the floe line.
        particles.add(Sprite.obtain().init(world, level, 0f, 0f, this.width, h * top, erweiterung, false));
    }

    @Override
    public void clear() {
        for (Sprite sprite : particles) {
            sprite.recycle();
        }
        particles.clear();
    }

    @Override
    public void draw() {
        for (Sprite sprite : particles) {
            sprite.draw();
        }
    }

    @Override
    public void update(float delta, float offsetZ) {
        for (Sprite sprite : particles) {
            sprite.update(offsetZ, offsetY);
        }
    }
}
