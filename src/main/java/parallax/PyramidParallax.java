package parallax;

import app.game.Game;
import app.level.LevelGenerator;
import backdrop.Layer;
import backdrop.Sprite;
import util.Array2;
import graphics.Assets;

public class PyramidParallax implements Layer
{
    private Game game;
    private Array2<Sprite> layers = new Array2<>();
    private float offsetY;
    private float baseY;
    private float parallaxOffset;

    public PyramidParallax(Game game, LevelGenerator board, float yOffsetFactor, float parallaxFactor, float scale)
    {
        this.game = game;
        // The originX terms inside the parentheses cancel, so baseY works out to levelLength *
        // parallaxFactor + originX.
        this.baseY = (board.levelLength + game.originX - game.originX) * parallaxFactor + game.originX;
        this.offsetY = game.height;
        this.parallaxOffset = baseY - game.originX;

        Assets.Texture texture = (Assets.Texture) game.assets.get("biome_wueste/parallax/Desert_Parallaxe_Pyramide");
        float width = texture.width * scale;
        float height = texture.height * scale;

        Assets.Texture texture2 = (Assets.Texture) game.assets.get("biome_wueste/parallax/Desert_Parallaxe_Pyramide_Variation");
        float width2 = texture2.width * scale;
        float height2 = texture2.height * scale;

        // There are enough tiles to span baseY, plus two to cover the random negative start and
        // the truncated remainder. For example, baseY 3000 with width 800 gives 3 + 2 = 5 sprites.
        int numSprites = (int) ((baseY) / width) + 2;
        float x = game.rng.parallaxRng.range(-width, 0);
        float yOffset = 250 * scale + 0.35f * height;

        for(int i = 0; i < numSprites; i++)
        {
            Sprite sprite = new Sprite();

            // Even tiles use the main texture and odd tiles the variation. Every step advances x
            // by the main width, even after a variation tile.
            if(i % 2 == 0)
                sprite.init(game, board, x, offsetY * yOffsetFactor - yOffset, width, height, texture, false);
            else
                sprite.init(game, board, x, offsetY * yOffsetFactor - height2 - game.rng.parallaxRng.range(0, 300), width2, height2, texture2, false);

            x += width;
            layers.add(sprite);
        }
    }

    @Override
    public void clear()
    {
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
