/*
 * Builds a desert pyramid backdrop for one level: a row of alternating pyramid sprites spanning
 * the level's parallax width, placed relative to worldHeight × yOffsetFactor. update forwards the
 * vertical speed and the shared parallaxOffset, which equals levelLength × parallaxFactor, to each
 * sprite.
 */
package parallax;

import app.game.GameScreen;
import app.level.LevelGenerator;
import backdrop.Layer;
import backdrop.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class PyramidParallax implements Layer
{
    private GameScreen game;
    private Array<Sprite> layers = new Array<>();
    private float offsetY;
    private float baseY;
    private float parallaxOffset;

    public PyramidParallax(GameScreen game, LevelGenerator level, float yOffsetFactor, float parallaxFactor, float scale)
    {
        this.game = game;
        // The worldWidth terms inside the parentheses cancel, so baseY works out to levelLength *
        // parallaxFactor + worldWidth.
        this.baseY = (level.levelLength + game.worldWidth - game.worldWidth) * parallaxFactor + game.worldWidth;
        this.offsetY = game.worldHeight;
        this.parallaxOffset = baseY - game.worldWidth;

        TextureAtlas.AtlasRegion texture = (TextureAtlas.AtlasRegion) game.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_Pyramide");
        float width = texture.originalWidth * scale;
        float height = texture.originalHeight * scale;

        TextureAtlas.AtlasRegion texture2 = (TextureAtlas.AtlasRegion) game.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_Pyramide_Variation");
        float width2 = texture2.originalWidth * scale;
        float height2 = texture2.originalHeight * scale;

        // The two sprites beyond baseY / width cover the random start of up to one width left of
        // 0.
        int numSprites = (int) ((baseY) / width) + 2;
        float x = game.rng.visual.range(-width, 0);
        // Even sprites sink by 250 × scale plus 35% of their height; with scale 1 and height 400
        // that is 390.
        float yOffset = 250 * scale + 0.35f * height;

        for(int i = 0; i < numSprites; i++)
        {
            Sprite sprite = new Sprite();

            if(i % 2 == 0)
                sprite.init(game, level, x, offsetY * yOffsetFactor - yOffset, width, height, texture, false);
            else
                sprite.init(game, level, x, offsetY * yOffsetFactor - height2 - game.rng.visual.range(0, 300), width2, height2, texture2, false);

            x += width;
            layers.add(sprite);
        }
    }

    @Override
    public void clear()
    {
        // Clears the list, and nothing here refills it.
        layers.clear();
    }

    @Override
    public void draw()
    {
        for(Sprite layer : layers)
            layer.draw();
    }

    @Override
    public void update(float delta, float ySpeed)
    {
        for(Sprite layer : layers)
            layer.update(ySpeed, parallaxOffset);
    }
}
