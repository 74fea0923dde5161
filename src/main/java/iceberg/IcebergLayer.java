/*
 * Builds a fixed row of iceberg sprites in its constructor and only scrolls them afterwards. The
 * tiles alternate between a base texture and a variation texture. Each tile is sunk so that only
 * the top part of the base height rises above the line offset times worldHeight. One filler sprite
 * covers everything below that. clear recycles every pooled sprite.
 */
package iceberg;

import app.game.GameScreen;
import app.level.LevelGenerator;
import backdrop.Layer;
import backdrop.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class IcebergLayer implements Layer {
    private Array<Sprite> particles = new Array<>();
    private GameScreen world;
    private float width;
    private float offsetY;
    private float top;

    public IcebergLayer(GameScreen world, LevelGenerator level, float offset, float width, float scale) {
        this.world = world;
        float w = width;
        // The width argument scales levelLength, because the added and subtracted worldWidth
        // cancel, and one screen is then added on top.
        this.width = (level.levelLength + world.worldWidth - world.worldWidth) * w + world.worldWidth;
        float h = offset;
        this.top = world.worldHeight;
        // offsetY is the strip width beyond one screen, and it is passed to every sprite on
        // update.
        this.offsetY = this.width - world.worldWidth;

        TextureAtlas.AtlasRegion eis = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_eis/parallax/Snow_Parallaxe_Eisberge");
        float eisW = eis.originalWidth * scale;
        float eisH = eis.originalHeight * scale;

        TextureAtlas.AtlasRegion eisVariation = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_eis/parallax/Snow_Parallaxe_Eisberge_Variation");
        float eisVarW = eisVariation.originalWidth * scale;
        float eisVarH = eisVariation.originalHeight * scale;

        // The two extra tiles make up for the truncated remainder and the negative start, so the
        // row always runs past this.width.
        int count = (int) (this.width / eisW) + 2;
        float startX = world.rng.visual.range(-eisW, 0);
        // Only 12% of the base height shows above top times h. With top 480, h 0.5 and eisH 200,
        // baseY is 240 − 176 = 64.
        float baseY = top * h - eisH * 0.88f;
        for (int i = 0; i < count; i++) {
            Sprite s;
            float currentW, currentH;
            // Even indices use the base iceberg and odd indices use the variation, which keeps its
            // own size but shares baseY.
            if (i % 2 == 0) {
                currentW = eisW;
                currentH = eisH;
                s = Sprite.obtain().init(world, level, startX, baseY, currentW, currentH, eis, false);
                particles.add(s);
            } else {
                currentW = eisVarW;
                currentH = eisVarH;
                s = Sprite.obtain().init(world, level, startX, baseY, currentW, currentH, eisVariation, false);
                particles.add(s);
            }
            // tiles are spaced by the base iceberg width
            startX += eisW;
        }

        TextureAtlas.AtlasRegion erweiterung = (TextureAtlas.AtlasRegion) world.skin.getRegion("biome_eis/parallax/Snow_Parallaxe_Eisberge_Erweiterung");
        // The filler's height equals baseY, so it reaches exactly up to the bergs' bottom edge.
        // Because it is added last, draw() renders it after the tiles.
        particles.add(Sprite.obtain().init(world, level, 0f, 0f, this.width, top * h - eisH * 0.88f, erweiterung, false));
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
