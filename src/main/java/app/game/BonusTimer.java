package app.game;

import app.game.GameScreen.GameMode;
import app.game.GameScreen.GameState;

public class BonusTimer {

	private GameScreen game;
	private final float minDelay = 40;
	
	public float elapsed = 0;
	private float levelTime = 0;
	private boolean triggered = false;
	public float countdown = 0;
	
	public BonusTimer(GameScreen g)
	{
		this.game = g;
	}
	
	public void onEnter()
	{
		
	}
	
	public boolean isReady()
	{
		if(game.isLoaded()) 
			return false;
		
		// If coins are enabled, also never show the timer
		if(game.gameStatus.isEconomyEnabled())
			return false;
		
		if(!game.gameStatus.isBonusEnabled()) 
			return false;
		
		return triggered;
	}
	
	public void resetState()
	{
		levelTime = 0;
		triggered = false;
		countdown = 0;
	}
	
	public void update(float delta)
	{				
		if(game.isLoaded())
			return;
				
		// Only active from level 5 on
		if(game.stageController.menuView.getLvl()<5) 
			return;
		
		elapsed += delta;
		
		// If coins are enabled, we also never show the timer
		if(game.gameStatus.isEconomyEnabled())
			return;
		
		// Return if not enabled
		if(!game.gameStatus.isBonusEnabled())
			return;
		
		if(game.mode == GameMode.LEVEL
			&& game.gameState == GameState.INGAME_PLAYING)
		{					
			levelTime += delta;
		}
		
		// On web, the bonus only starts after some seconds of total game time
		if(!(game.isWebGl() && elapsed < 180)
			&& levelTime >= minDelay
			// Avoid triggering a second time
			&& !triggered
			&& game.mode == GameMode.LEVEL
			&& game.gameState == GameState.INGAME_PLAYING
		){		
			float position = game.gameState == GameState.REPLAY ? game.replayGoose.posX : game.playerGoose.posX;
		
			float bonusDistance = 170;
			if (game.mode == GameMode.LEVEL) {
				if (game.previousLevel.levelIndex >= 11) {
					bonusDistance = 375;
				}
			}

			// The player must be past the checkpoint by bonusDistance and at least anchor+100
			// before the level end. With checkpoint 200, that means beyond 370.
			boolean playerAfterCheckpoint = position > (game.checkpoint+bonusDistance);
			boolean playerExtraDistance = position < game.previousLevel.levelLength - (game.anchor+100);
			
			if(playerAfterCheckpoint && playerExtraDistance) triggered = true;
			
		}
		
		// Once triggered, count down and play the feedback
		if(game.mode == GameMode.LEVEL && game.gameState == GameState.INIT && triggered)
		{
			// The countdown only runs while the state is INIT. Resetting afterwards clears
			// triggered and elapsed, so the WebGL wait applies again.
			countdown -= delta;
			
			if(countdown <= 0)
			{
				game.vibrator.vibrate(2);
				elapsed = 0;
				resetState();
			}
			
		}
		
		
	}
	
	
}
