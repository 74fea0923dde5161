package backdrop;

import app.game.GameScreen;
import app.level.LevelGenerator;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SpriteLayer2 implements Layer {

    private Sprite sprite;

    /**
     * One sprite spans the whole view from the bottom-left corner. Its last init argument is a
     * random boolean taken from the visual random, not the level random.
     */
    public Layer setup(GameScreen world, LevelGenerator level, TextureAtlas.AtlasRegion texture) {
        sprite = Sprite.obtain();
        sprite.init(
                world,
                level,
                0f,                     // left
                0f,                     // bottom
                world.worldWidth,        // width
                world.worldHeight,       // height
                texture,
                world.rng.visual.nextBoolean()
        );
        return this;
    }

    @Override
    public void clear() {
        // The field still refers to the recycled sprite afterwards, so setup must run again before
        // the next draw or update.
        sprite.recycle();
    }

    @Override
    public void draw() {
        sprite.draw();
    }

    @Override
    public void update(float delta, float playerX) {
        // no parallax offset for this layer
        sprite.update(0f, 0f);
    }
}
