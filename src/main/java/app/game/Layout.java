/*
 * Holds an enabled flag, off by default, and two scale factors that both equal 1.
 */
package app.game;

public class Layout 
{
	private boolean enabled = false;
	
	private final float scaleX;
	private final float scaleY;
	
	private GameScreen game;
	
	public Layout( GameScreen game )
	{
		scaleX = 1280f / 1280f;
		scaleY = 720 / 720f;
		
		this.game = game;
	}
}
