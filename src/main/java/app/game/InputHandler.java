/*
 * Stores the input mode and picks a layout, but only before the game is loaded. WebGL shows
 * buttons for modes 2 and 4 and touch for any other mode; other platforms always show buttons.
 */
package app.game;

public class InputHandler
{
	private int mode;
	
	public boolean holdEnabled = false;
	
	private GameScreen game;
	
	
	public InputHandler( GameScreen game )
	{
		this.game = game;
	}
	

	public void setInputMode( int mode )
	{
		if ( game.isLoaded() ) return;
		this.mode = mode;
		
		if ( game.isWebGl() )
		{
			if ( mode == 2 || mode == 4 )
			{
				game.inputLayout.showButtonLayout();
			}
			else
			{
				game.inputLayout.showTouchLayout();
			}
		}
		else
		{
			game.inputLayout.showButtonLayout();
		}
	}
}
