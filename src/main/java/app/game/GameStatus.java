package app.game;

/** Every query returns a fixed value. **/
public class GameStatus
{
	private GameScreen game;
	
	public GameStatus( GameScreen game )
	{
		this.game = game;
	}
	
	public boolean isAdEnabled()
	{
		return false;
	}
	
	public boolean isBonusEnabled()
	{
		return false;
	}
	
	public boolean isEconomyEnabled()
	{
		return false;
	}

	public int getMinLevel() 
	{
		return 0; 
	}


	/**
	 * The only query with a non-zero result: callers always get a ratio of 0.5.
	 */
	public float getMinRatio() 
	{
		return 0.5f; 
	}


	public boolean isGeeseEnabled() 
	{
		return false;
	}


	public boolean isNotificationsEnabled() 
	{
		return false; 
	}


	public int getMaxRetries() 
	{
		return 0;
	}
	
	public int getRequiredSuccesses() 
	{
		return 0;
	}
		
	public boolean usesLongAd()
	{
		return false;
	}


	public boolean isActive()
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
