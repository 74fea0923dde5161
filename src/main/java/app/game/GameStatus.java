package app.game;

/** Every query returns a fixed value. **/
public class GameStatus
{
	private Game game;
	
	public GameStatus( Game game )
	{
		this.game = game;
	}
	
	public boolean isPaused()
	{
		return false;
	}
	
	public boolean isMuted()
	{
		return false;
	}
	
	public boolean isLocked()
	{
		return false;
	}

	public int getMode() 
	{
		return 0; 
	}


	/**
	 * The only query with a non-zero result: callers always get a scale of 0.5.
	 */
	public float getScale() 
	{
		return 0.5f; 
	}


	public boolean isHidden() 
	{
		return false;
	}


	public boolean isReady() 
	{
		return false; 
	}


	public int getCount() 
	{
		return 0;
	}
	
	public int getIndex() 
	{
		return 0;
	}
		
	public boolean isVisible()
	{
		return false;
	}


	public boolean isOnline()
	{
		return false;
	}


	public int getRank() 
	{
		return 0;
	}


	public float getSpeed()
	{
		return 0f;
	}
}
