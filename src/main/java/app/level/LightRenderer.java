/*
 * Builds a low-resolution light map each frame and multiplies it over the rendered scene. render
 * clears an offscreen buffer one twentieth of the world size to light grey. It then additively
 * stamps a light texture on open cells of the three level slots and across the strips around the
 * active level. Finally it draws the buffer over the screen with multiplicative blending. init
 * must run before render.
 */
package app.level;

import app.game.GameScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.GL20;

public class LightRenderer
{
    private GameScreen game;
    private FrameBuffer lightFrameBuffer;
    private TextureRegion lightTexture;

    public LightRenderer(GameScreen game)
    {
        this.game = game;
    }

    private void drawLights(LevelGenerator board, float lightW, float lightH)
    {
        // 49.090908 is the size of one grid cell
        int startX = MathUtils.clamp((int) ((game.viewRect.x - board.scrollX) / 49.090908f) - 2, 0, board.solidGrid.getWidth());
        int endX = MathUtils.clamp((int) ((game.viewRect.x + game.viewRect.width - board.scrollX) / 49.090908f) + 2, 0, board.solidGrid.getWidth());

        for(int x = startX; x < endX; x++)
            for(int y = 0; y < board.solidGrid.getHeight(); y++)
                if(board.solidGrid.get(x, y) == 0)
                {
                    game.batch.setColor(1, 1, 1, 1);
                    game.batch.draw(lightTexture, (x + 0.5f) * 49.090908f - lightW / 2 + board.scrollX, (y + 0.5f) * 49.090908f - lightH / 2, lightW, lightH);
                }
    }

    public void init()
    {
        lightTexture = game.skin.getRegion("light/lightCastle");
        lightFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (game.worldWidth / 20.0f), (int) (game.worldHeight / 20.0f), false);
    }

    public void render()
    {
        if(!game.activeLevel.ready)
            return;

        lightFrameBuffer.begin();

        // Unlit areas keep 0.9, so after the multiply they darken the scene slightly rather than
        // turning it black.
        Gdx.gl.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // additive blending for the lights
        game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        game.batch.setShader(game.stdShader);
        game.batch.setColor(1, 1, 1, 1);
        game.batch.begin();

        float lightW = 250;
        float lightH = 250;

        drawLights(game.activeLevel, lightW, lightH);
        LevelGenerator left = game.previousLevel;
        if(left.ready)
            drawLights(left, lightW, lightH);
        LevelGenerator right = game.nextLevel;
        if(right.ready)
            drawLights(right, lightW, lightH);

        int startX = 0;
        // Lights every row of the strip between world x 0 and the active level's start; a scrollX
        // of 491 gives columns 0 to 9, and a scrollX of 0 or less draws nothing.
        int endX = (int) (game.activeLevel.scrollX / 49.090908f);

        for(int x = startX; x < endX; x++)
            for(int y = 0; y < game.activeLevel.solidGrid.getHeight(); y++)
            {
                game.batch.setColor(1, 1, 1, 1);
                game.batch.draw(lightTexture, (x + 0.5f) * 49.090908f - lightW / 2, (y + 0.5f) * 49.090908f - lightH / 2, lightW, lightH);
            }

        // Covers the strip left of world x 0: a previous level ending at -200 gives (int)(-4.07),
        // which truncates toward zero to -4, so columns -4 to -1 are lit.
        if(left.ready)
            startX = (int) ((left.levelLength + left.scrollX) / 49.090908f);
        else
            startX = (int) (-game.cameraOffsetX / 49.090908f);

        endX = 0;

        for(int x = startX; x < endX; x++)
            for(int y = 0; y < game.activeLevel.solidGrid.getHeight(); y++)
            {
                game.batch.setColor(1, 1, 1, 1);
                game.batch.draw(lightTexture, (x + 0.5f) * 49.090908f - lightW / 2, (y + 0.5f) * 49.090908f - lightH / 2, lightW, lightH);
            }

        game.batch.end();

        game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        lightFrameBuffer.end();
        // Restores the screen viewport after rendering into the smaller buffer.
        game.viewport.apply();
        game.batch.begin();
        game.batch.setShader(game.stdShader);
        game.batch.setColor(1, 1, 1, 1);
        // multiply the light map over the scene
        game.batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);
        // The negative height flips the buffer texture vertically to match the screen.
        game.batch.draw(lightFrameBuffer.getColorBufferTexture(), 0, game.worldHeight, game.worldWidth, -game.worldHeight);
        // Default blending is restored so later draws are not multiplied.
        game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        game.batch.end();
    }
}
