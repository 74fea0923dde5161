package app.game;

import app.game.GameScreen.GameMode;

public class AdPacer {

	private GameScreen game;
	
	private float playTime = 0;
	private int retries = 0;
	private int successes = 0;
	
	public AdPacer(GameScreen g)
	{
		this.game = g;
	}
	
	public void tick()
	{
		float minDistance = 1000;
		if(game.isWebGl()) minDistance = 0; 
		
		// Count a success when the player got far enough
		if(game.playerGoose.posX > minDistance)
		{
			successes ++;
		}
		
		// Every tick clears retries, whether or not it counted a success.
		resetRetries();
	}

	public boolean shouldShowAd()
	{
		// Not while an ad is currently showing
		if(game.adController.isShowing()) return false;
		
		// Return false if disabled
		if(!game.gameStatus.isAdEnabled()) return false;
		
		// Don't show if mode is wrong
		if(game.mode != GameMode.LEVEL) return false;
		
		// Don't show if level < limit
		if(game.previousLevel.levelIndex < game.gameStatus.getMinLevel()) return false;
		
		// Don't show if ratio < threshold
		if(game.playerGoose.posX / game.previousLevel.levelLength < game.gameStatus.getMinRatio()) return false;
		
		// Don't show if number of retries reaches the limit
		if(retries > game.gameStatus.getMaxRetries() - 1) return false;
		
		// Don't show if no N player successes reached
		if(successes < game.gameStatus.getRequiredSuccesses()) return false;
		
		return true;
	}
	
	public void resetAll()
	{
		retries = 0;
		successes = 0;
	}
	
	public void resetRetries()
	{
		retries = 0;
	}
	
	public void countRetry()
	{
		retries ++;
	}
	
	public void addPlayTime(float delta)
	{
		playTime += delta;
	}
	
}
