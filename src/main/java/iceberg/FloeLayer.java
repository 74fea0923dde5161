package iceberg;

import app.game.GameScreen;
import app.level.LevelGenerator;
import backdrop.Layer;
import backdrop.Sprite;
import util.Array2;
import assets.Assets;

public class FloeLayer implements Layer {
    private Array2<Sprite> particles = new Array2<>();
    private GameScreen world;
    private float width;
    private float offsetY;
    private float top;

    /**
     * Offset is used as the height fraction h, and width is used as the length factor w.
     */
    public FloeLayer(GameScreen world, LevelGenerator frame, float offset, float width, float scale) {
        this.world = world;
        float w = width;
        this.width = (frame.levelLength + world.originX - world.originX) * w + world.originX;
        float h = offset;
        this.top = world.viewHeight;
        this.offsetY = this.width - world.originX;

        Assets.Texture eis = world.assets.<Assets.Texture>get("biome_eis/parallax/Snow_Parallaxe_Eisscholle");
        float eisW = eis.width * scale;
        float eisH = eis.height * scale;

        Assets.Texture eisVariation = world.assets.<Assets.Texture>get("biome_eis/parallax/Snow_Parallaxe_Eisscholle_Variation");
        float eisVarW = eisVariation.width * scale;
        float eisVarH = eisVariation.height * scale;

        // Two extra tiles cover a random start up to one tile left of zero plus the last partial
        // tile. For example, a width of 5200 with 1000-wide floes gives 7.
        int count = (int) (this.width / eisW) + 2;
        float startX = world.context.random.nextFloatInRange(-eisW, 0);
        for (int i = 0; i < count; i++) {
            Sprite s;
            float currentW, currentH;
            if (i % 2 == 0) {
                currentW = eisW;
                currentH = eisH;
                // Every floe has its bottom edge at h times the view height.
                s = Sprite.obtain().init(world, frame, startX, h * top, currentW, currentH, eis, false);
            } else {
                currentW = eisVarW;
                currentH = eisVarH;
                s = Sprite.obtain().init(world, frame, startX, h * top, currentW, currentH, eisVariation, false);
            }
            // tiles are spaced by the base floe width
            startX += eisW;
            particles.add(s);
        }

        Assets.Texture erweiterung = world.assets.<Assets.Texture>get("biome_eis/parallax/Snow_Parallaxe_Eisscholle_Erweiterung");
        // The extension fills from the bottom to the floe line across the full width. Added last,
        // it is drawn over the floes.
        particles.add(Sprite.obtain().init(world, frame, 0f, 0f, this.width, h * top, erweiterung, false));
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
