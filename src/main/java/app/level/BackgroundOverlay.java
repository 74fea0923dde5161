package app.level;

import com.badlogic.gdx.graphics.Color;

/**
 * The background overlay over the level: its colour and whether it shows; reset() hides it again.
 */
public class BackgroundOverlay
{
    public final Color color = new Color(Color.BLACK);

    public boolean visible = false;

    public void setColor(float r, float g, float b, float a)
    {
        color.set(r, g, b, a);
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void reset()
    {
        color.set(Color.BLACK);
        visible = false;
    }
}
