/*
 * Shows an animated pointer on a few tutorial levels outside versus mode. update recomputes
 * visibility, anchor, rotation and a bobbing offset every frame, and draw renders the pointer from
 * those fields, so update must run first.
 */
package app.level;

import app.game.GameScreen;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class TutorialPointer
{
    private GameScreen game;

    private boolean visible;
    private float x = 0;
    private float y = 0;
    private float rotation = 0;
    private boolean flipped = false;
    /**
     * phase is shared by both pointer poses and is not reset while the pointer is hidden.
     */
    private float phase = 0;
    private float offsetX = 0;
    private float offsetY = 0;

    public TutorialPointer(GameScreen game)
    {
        this.game = game;
    }

    public void draw()
    {
        if(visible)
        {
            TextureAtlas.AtlasRegion pointer = (TextureAtlas.AtlasRegion) game.skin.getRegion("tutorial/pointer");
            game.ghoulRenderer.drawScaled(pointer, x + offsetX, y + offsetY, 100.0f, 100.0f, 0.5f, 0.5f, rotation, game.viewRect);
        }
    }

    public void update(float delta)
    {
        // Stays hidden unless one of the level checks below matches.
        visible = false;
        if(game.mode == GameScreen.GameMode.VERSUS)
            return;

        if(game.activeLevel.levelIndex == 4)
        {
            visible = true;
            x = 2175;
            y = game.worldHeight - 100 - 20 - 10;
            rotation = -70.0f;

            phase += delta;
            // phase wraps every half second and flipped toggles with it, so the offset sweeps out
            // and back; if a frame is longer than 0.5 seconds, phase can stay above 0.5 and the
            // clamp below caps progress at 1.
            if(phase > 0.5f)
            {
                phase -= 0.5f;
                flipped = !flipped;
            }

            float progress = phase / 0.5f;
            if(progress > 1.0f)
                progress = 1.0f;

            // For example, a phase of 0.3 gives progress 0.6, and smooth(0.6) = 0.648, so both
            // offsets are 6.48 when flipped.
            float factor = Interpolation.smooth.apply(progress);

            // flipped only sets the direction of the sweep; draw never mirrors the texture.
            if(flipped)
                offsetX = offsetY = factor * 10;
            else
                offsetX = offsetY = (1.0f - factor) * 10;
        }

        if(game.activeLevel.levelIndex == 8 || game.activeLevel.levelIndex == 9)
        {
            visible = true;
            x = 1300;
            if(game.activeLevel.levelIndex == 8)
                x += game.activeLevel.levelLength;
            y = 10;
            rotation = 180.0f;

            phase += delta;
            if(phase > 0.5f)
            {
                phase -= 0.5f;
                flipped = !flipped;
            }

            float progress = phase / 0.5f;
            if(progress > 1.0f)
                progress = 1.0f;

            float factor = Interpolation.smooth.apply(progress);

            if(flipped)
            {
                offsetX = (1.0f - factor) * 10;
                offsetY = (factor) * 10;
            }
            else
            {
                offsetX = (factor) * 10;
                offsetY = (1.0f - factor) * 10;
            }
        }
    }
}
