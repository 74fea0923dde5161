/*
 * Builds a desert palm backdrop for one level: a row of alternating palm sprites wide enough for
 * the level's parallax span, plus one stretched extension sprite beneath them. update hands every
 * sprite the vertical speed and the shared parallaxOffset, which equals levelLength ×
 * parallaxFactor.
 */
package parallax;

import app.game.GameScreen;
import app.level.LevelGenerator;
import backdrop.Layer;
import backdrop.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class PalmParallax implements Layer
{
    private GameScreen game;
    private Array<Sprite> layers = new Array<>();
    private float offsetY;
    private float baseY;
    private float parallaxOffset;

    public PalmParallax(GameScreen game, LevelGenerator level, float yOffsetFactor, float parallaxFactor, float scale)
    {
        this.game = game;
        // The worldWidth terms inside the parentheses cancel, so baseY works out to levelLength *
        // parallaxFactor + worldWidth.
        this.baseY = (level.levelLength + game.worldWidth - game.worldWidth) * parallaxFactor + game.worldWidth;
        this.offsetY = game.worldHeight;
        this.parallaxOffset = baseY - game.worldWidth;

        TextureAtlas.AtlasRegion texture = (TextureAtlas.AtlasRegion) game.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_Palmen");
        float width = texture.originalWidth * scale;
        float height = texture.originalHeight * scale;

        TextureAtlas.AtlasRegion texture2 = (TextureAtlas.AtlasRegion) game.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_Palmen_Variation");
        float width2 = texture2.originalWidth * scale;
        float height2 = texture2.originalHeight * scale;

        TextureAtlas.AtlasRegion texture3 = (TextureAtlas.AtlasRegion) game.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_Palmen_Erweiterung");

        // For example, baseY 3000 and width 400 give 7 + 2 = 9 sprites; the extra two cover the
        // random start shift of up to one width to the left.
        int numSprites = (int) ((baseY) / width) + 2;
        float x = game.rng.visual.range(-width, 0);

        for(int i = 0; i < numSprites; i++)
        {
            Sprite sprite = new Sprite();

            if(i % 2 == 0)
                sprite.init(game, level, x, offsetY * yOffsetFactor, width, height, texture, false);
            else
                sprite.init(game, level, x, offsetY * yOffsetFactor, width2, height2, texture2, false);

            x += width;
            layers.add(sprite);
        }

        Sprite sprite = new Sprite();
        // The extension spans the full baseY width and reaches from y 0 up to the palms' base
        // height.
        sprite.init(game, level, 0, 0, baseY, offsetY * yOffsetFactor, texture3, false);
        layers.add(sprite);
    }

    @Override
    public void clear()
    {
        // Sprites are dropped rather than pooled, and nothing here refills the list.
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
