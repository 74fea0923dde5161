package app.game;

/**
 * The on-screen control layout: buttons or touch controls (WebGL offers both), and whether the touch
 * controls show.
 */
public class InputLayout {

	public boolean touchLayout = false;

	public boolean visible = true;

	public void showButtonLayout()
	{
		touchLayout = false;
	}

	public void showTouchLayout()
	{
		touchLayout = true;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
}
