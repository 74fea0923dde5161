/*
 * Places decoration sprites on a level's tiles and draws them. addEnvironment walks the tile grid
 * and asks the biome builder for a decoration per occupied cell. spawnTile rolls a size, flip and
 * position for it, and addSprite rejects any sprite that would overlap one already in the same
 * layer. Sprites come from a pool and stay in their lists until clearAll returns them, so a second
 * addEnvironment without clearAll keeps the old sprites, which also block new overlapping ones.
 */
package app.level;

import app.game.GameScreen;
import biome.BiomeBuilder;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class EnvironmentSpawner
{
    private GameScreen game;
    private LevelGenerator board;

    private Array<EnvironmentSprite> backSprites = new Array<>();
    private Array<EnvironmentSprite> frontSprites = new Array<>();
    private Rectangle cullRect = new Rectangle();
    private Rectangle overlapRect = new Rectangle();

    /**
     * Sprites are recycled, and EnvironmentSprite has no reset hook, so setup must overwrite every
     * field on reuse.
     */
    private Pool<EnvironmentSprite> spritePool = new Pool<EnvironmentSprite>()
    {
        @Override
        protected EnvironmentSprite newObject()
        {
            return new EnvironmentSprite();
        }
    };

    public EnvironmentSpawner(GameScreen game, LevelGenerator board)
    {
        this.game = game;
        this.board = board;
    }

    private void addSprite(TextureAtlas.AtlasRegion texture, float x, float y, float width, float height, boolean mirrored, boolean flipped, float dl, float scale, boolean back)
    {
        float scaledWidth = width * scale;
        float scaledHeight = height * scale;
        // The candidate box is centred on (x, y) and uses the scaled size, while placed sprites
        // are compared using the width and height they were set up with, which do not include the
        // scale.
        cullRect.set(x - scaledWidth / 2, y - scaledHeight / 2, scaledWidth, scaledHeight);

        for(EnvironmentSprite sprite : (back ? backSprites : frontSprites)) // skip the sprite if it would overlap one already placed in this layer
        {
            overlapRect.set(sprite.x - sprite.width / 2, sprite.y - sprite.height / 2, sprite.width, sprite.height);
            if(cullRect.overlaps(overlapRect))
                return;
        }

        // Reached only when no placed sprite in the chosen layer intersects the candidate box.
        EnvironmentSprite sprite = spritePool.obtain();
        sprite.setup(texture, x, y, width, height, mirrored, flipped, dl);

        if(back)
            backSprites.add(sprite);
        else
            frontSprites.add(sprite);
    }

    private void spawnTile(int boardX, int boardY, BiomeBuilder.Decoration decoration)
    {
        TextureAtlas.AtlasRegion texture = decoration.texture;
        // Height follows the texture's aspect ratio: a 200 by 100 region gives a ratio of 2, so a
        // rolled width of 60 yields a height of 30.
        float sizeRatio = texture.originalWidth / (float) texture.originalHeight;
        float width = game.rng.level.range(decoration.minWidth, decoration.maxWidth);
        float height = width / sizeRatio;
        // The level RNG is consulted for a flip only when the decoration allows it, so toggling
        // flipX or flipY shifts every later roll from the same RNG state.
        boolean mirrored = decoration.flipX ? game.rng.level.nextBoolean() : false;
        boolean flipped = decoration.flipY ? game.rng.level.nextBoolean() : false;
        // 49.090908 is the size of one grid cell
        float xOffset = game.rng.level.range(decoration.xMin, decoration.xMax) * 49.090908f;
        float yOffset = game.rng.level.range(decoration.yMin, decoration.yMax) * 49.090908f;
        // The cell origin sits half a cell back, so an offset of 0.5 cells puts the sprite centre
        // at boardX cells; for boardX 3 that is 3 × 49.090908 ≈ 147.27.
        float x = xOffset + (boardX - 0.5f) * 49.090908f;
        float y = yOffset + (boardY - 0.5f) * 49.090908f;
        float depthOffset = 0;

        // Every decoration goes into the back layer with a depth offset of zero.
        addSprite(texture, x, y, width, height, mirrored, flipped, depthOffset, decoration.scale, true);
    }

    public void addEnvironment()
    {
        game.counterTable.begin("addEnvironmentAssets");

        for(int x = 0; x < board.tileGrid.getWidth(); x++)
            for(int y = 0; y < board.tileGrid.getHeight(); y++)
            {
                GameScreen.Slot tile = board.tileGrid.get(x, y);
                // Empty grid cells get no decoration, and the spawn position comes from the slot's
                // own x and y rather than the loop indices.
                if(tile == null)
                    continue;

                BiomeBuilder.Decoration decoration = game.biomeBuilder.pickDecoration(tile, board.tileGrid);
                if(decoration != null)
                    spawnTile(tile.x, tile.y, decoration);
            }

        game.counterTable.end("addEnvironmentAssets");
    }

    public void clearAll()
    {
        for(EnvironmentSprite sprite : backSprites)
            spritePool.free(sprite);
        backSprites.clear();

        for(EnvironmentSprite sprite : frontSprites)
            spritePool.free(sprite);
        frontSprites.clear();
    }

    public void drawFront(Rectangle camera)
    {
        for(EnvironmentSprite sprite : frontSprites)
            sprite.draw(camera);
    }

    public void drawBack(Rectangle camera)
    {
        for(EnvironmentSprite sprite : backSprites)
            sprite.draw(camera);
    }

    private class EnvironmentSprite
    {
        private float x;
        private float y;
        private float width;
        private float height;

        private boolean mirrored;
        private boolean flipped;
        private float depth;

        private TextureAtlas.AtlasRegion texture;

        public void setup(TextureAtlas.AtlasRegion texture, float x, float y, float width, float height, boolean mirrored, boolean flipped, float depth)
        {
            this.texture = texture;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.depth = depth;
            this.mirrored = mirrored;
            this.flipped = flipped;
        }

        public void draw(Rectangle camera)
        {
            // x and y are the sprite centre in level space, and adding the board's scrollX at draw
            // time lets decorations follow the slot as it scrolls without changing the stored
            // positions.
            game.ghoulRenderer.drawFlipped(texture, board.scrollX + (x - width / 2), y - height / 2, width, height, 0.5f, 0.5f, mirrored, flipped, depth, camera);
        }
    }
}
