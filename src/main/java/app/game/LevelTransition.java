/*
 * Slides levels across the screen between rounds using a four-phase state machine that update
 * advances each frame while the game state is TRANSITION_MODE. beginTransition or
 * beginRestartTransition must run first, because they set the phase, progress and baseX that
 * update reads. MOVE_OUT eases the active and previous levels away over half a second. LOADING
 * waits for a match and for the three levels to be ready, MOVE_IN eases the levels back, and
 * MOVE_MIXED may then pan the camera offset before the state becomes INIT. The restarting flag and
 * versusMatch.fastMode decide which branch each phase takes.
 */
package app.game;

import app.game.GameScreen.GameState;
import app.ui.MathUtils;
import com.renneno.tap.tap.goose.premium.json.communication.JFindMatchResponse;
import com.badlogic.gdx.math.Interpolation;

public class LevelTransition {
	

	public static enum Phase {
		MOVE_OUT,
		LOADING,
		MOVE_IN,
		MOVE_MIXED,
	}
	
	private GameScreen game;
	/**
	 * Only the begin methods and update set this, and update switches on it.
	 */
	public Phase phase;
	/**
	 * Seconds spent in the current phase. Each animated phase clamps it to exactly 0.5f, which
	 * lets the == 0.5f checks detect the end of the animation.
	 */
	public float progress;
	/**
	 * Scroll position that the slides are measured from: the active level's current scroll when
	 * leaving, and minus its length when entering.
	 */
	private float baseX;
	private boolean paused = false;
	
	private boolean restarting;
	
	public LevelTransition (GameScreen g) {
		game = g;
	}
	
	/** True while a level transition runs. */
	public boolean isActive()
	{
		return game.gameState == GameState.TRANSITION_MODE;
	}
	
	public void beginTransition()
	{
		restarting = false;
		
		phase = Phase.MOVE_OUT;
		progress = 0;
		game.gameState = GameState.TRANSITION_MODE;
		baseX = game.activeLevel.scrollX;
		
		game.hudPanel.onTransitionBegin();
		
		game.versusMatch.finishReplays();
	}
	
	public void beginRestartTransition(boolean fastMode)
	{
		game.versusMatch.matchFound = false;
		game.versusMatch.matchResponse = null;
		game.versusMatch.finished = false;
		game.versusMatch.fastMode = fastMode;
		restarting = true;
		
		phase = Phase.MOVE_OUT;
		// Starting below zero keeps MOVE_OUT still for 0.4 seconds, because update returns while
		// progress is negative.
		progress = -0.4f;
		game.gameState = GameState.TRANSITION_MODE;
		baseX = game.activeLevel.scrollX;
		
		game.hudPanel.onRestartBegin();
	}
	
	public void update(float delta)
	{
		if(game.gameState != GameState.TRANSITION_MODE)
			return;
		
		switch (phase) {
			case MOVE_OUT:
				progress += delta;
				if(progress < 0) return;
				if(progress > 0.5f) progress = 0.5f;
				// Example: worldWidth 800, cameraOffsetX 100 and progress 0.25 give t 0.5, which
				// pow2 leaves at 0.5, so the active level sits 150 left of baseX and the previous
				// level sits at 250.
				float t = progress / 0.5f;
				t = Interpolation.pow2.apply(t);
				game.activeLevel.scrollX = baseX - (game.worldWidth / 2 - game.cameraOffsetX) * t;
				game.previousLevel.scrollX = (game.worldWidth / 2 + game.cameraOffsetX) * t;
				
				if(progress == 0.5f) {
					if(restarting){
						if(game.versusMatch.fastMode){
							
							phase = Phase.LOADING;
							progress = 0;
							
							// Fast restarts skip the server search and start a match at once from
							// a locally built response that carries the current map seed.
							JFindMatchResponse matchResponse = new JFindMatchResponse();
							matchResponse.setMatch_mode(-1);
							matchResponse.setMi(MathUtils.randomUuid());
							matchResponse.setSeed(game.versusMatch.mapData.getSeed());
							game.versusMatch.startMatch(matchResponse);
							
						}else{
							
							phase = Phase.LOADING;
							progress = 0;
							game.matchResultScreen.close();
							game.matchSearchPopup.show();
							game.requestSender.requestMatch();
						}
					}
					else {
						phase = Phase.LOADING;
						progress = 0;
						game.levelFlow.enterVersusMode();
					}
				}
			    break;
			case LOADING:
				if(restarting){
					if(game.versusMatch.fastMode){

						if(game.activeLevel.ready && game.previousLevel.ready && game.nextLevel.ready) {
							baseX = -game.activeLevel.levelLength;
							phase = Phase.MOVE_IN;
							progress = 0;
						}
						
					}else{
						// Until the match request finishes, the popup stays in state 0 and
						// progress does not advance. After that it shows state 0 for 1.5 s, then 1
						// with a match or 2 without one, and the phase changes after 3 s.
						if(game.versusMatch.finished){

							progress += delta;
							if(progress > 1.5f) {
								if(game.versusMatch.matchFound){
									game.matchSearchPopup.update(delta, 1);
								}else{
									game.matchSearchPopup.update(delta, 2);
								}
								
							}else {
								game.matchSearchPopup.update(delta, 0);
							}
							
							if(progress > 3.0f) {
								
								if(game.versusMatch.matchFound){
									if(game.activeLevel.ready && game.previousLevel.ready && game.nextLevel.ready) {
										baseX = -game.activeLevel.levelLength;
										phase = Phase.MOVE_IN;
										progress = 0;
									}
								
								}else{
									// Without a match this goes back to level mode and does not
									// wait for level readiness.
									baseX = -game.activeLevel.levelLength;
									phase = Phase.MOVE_IN;
									progress = 0;
									game.levelFlow.enterLevelMode();
								}
							
							}
							
						}else{
							
							game.matchSearchPopup.update(delta, 0);
							
						}
					}
					
				}else{
					progress += delta;
					if (progress > 0.1f && game.activeLevel.ready && game.previousLevel.ready && game.nextLevel.ready) {
						baseX = -game.activeLevel.levelLength;
						phase = Phase.MOVE_IN;
						progress = 0;
						
						if(game.versusMatch.fastMode) game.hudPanel.onLoadingDone();
					}
				}
			    break;
			case MOVE_IN:
				progress += delta;
				if(progress > 0.5f) progress = 0.5f;
				t = progress / 0.5f;
				// Inverted easing runs the offsets from full to zero, so the active level ends at
				// baseX and the previous level at 0.
				t = 1.f - Interpolation.pow2.apply(t);
				game.activeLevel.scrollX = baseX - (game.worldWidth / 2 - game.cameraOffsetX) * t;
				game.previousLevel.scrollX = (game.worldWidth / 2 + game.cameraOffsetX) * t;

				if(progress == 0.5f) {
					// Reset here so that MOVE_MIXED, when chosen, starts its own half-second from
					// zero.
					progress = 0;
					if(restarting){
						if(game.versusMatch.matchFound){
							if(game.versusMatch.fastMode){
								game.gameState = GameState.INIT;
							}else{
								phase = Phase.MOVE_MIXED;
							}
							game.hudPanel.onMoveInDone();
						}else{
							game.gameState = GameState.INIT;
							game.hudPanel.onLoadingDone();
							game.frameListener.onStart();
						}
						
					}else{
						if(game.versusMatch.fastMode){
							game.gameState = GameState.INIT;
							game.frameListener.onStart();
						}else{
							phase = Phase.MOVE_MIXED;
							game.hudPanel.onLoadingDone();
						}
					}
				}
			    break;
			case MOVE_MIXED:
				progress += delta;
				if(progress > 0.5f) progress = 0.5f;
				t = progress / 0.5f;
				t = Interpolation.pow2.apply(t);
				// Restarts pan cameraOffsetX from offsetFrom to offsetTo, while normal transitions
				// pan from offsetTo back to offsetFrom.
				if(!restarting){
					t = 1.0f - t;
				}
				game.cameraOffsetX = game.offsetFrom - (game.offsetFrom - game.offsetTo) * t;
				
				if(progress == 0.5f) {
					if(restarting){
						game.gameState = GameState.INIT;
					}else{
						game.gameState = GameState.INIT;
						game.frameListener.onStart();
					}

				}
			    break;
		}
		
	}
	
}
