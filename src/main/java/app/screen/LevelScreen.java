/*
 * Drives the level view: each frame advances the game held by the shared GameScreen and then draws
 * it. render clamps the frame time and runs queued tasks under a lock. It then advances physics in
 * fixed 0.01 s steps through stepSimulation, blends positions by the step fraction still in the
 * accumulator, and updates once-per-frame state in updateWorld. Drawing goes in layers:
 * scissor-clipped parallax for the previous, active and next level, then level geometry, lights,
 * game objects, stage UI, overlays, versus opponents and effects. Off WebGL, each frame ends by
 * spending up to one frame's time building the first queued level; show and hide upload the save.
 */
package app.screen;

import app.events.Checkable;
import app.game.GameScreen;
import app.game.TutorialOverlay;
import app.level.LevelGenerator;
import java.util.Iterator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Keeps only the step accumulator and two reused rectangles; every other piece of state is read
 * from and written to the GameScreen given to the constructor.
 */
public class LevelScreen implements Screen
{
	// fields
	private float accumulator = 0f;
	private boolean ready = false;
	private GameScreen world;
	/**
	 * Screen-space scissor box filled by ScissorStack.calculateScissors, reused for each of the
	 * three parallax passes so no rectangle is allocated per frame.
	 */
	private Rectangle scissor = new Rectangle();
	/**
	 * World-space clip box for the parallax pass being drawn, in view coordinates where 0 is the
	 * left edge of the screen.
	 */
	private Rectangle clip = new Rectangle();

	// constructors
	public LevelScreen( GameScreen world )
	{
		this.world = world;
	}

	// instance methods
	private void interpolatePositions( float alpha )
	{
		// alpha is the fraction of one fixed step left in the accumulator, from 0 up to below 1,
		// and all three loaded levels get the same alpha and the same goose stall values so their
		// obstacles stay in step.
		world.previousLevel.updateObstacles( alpha, world.gooseMovement.idleTicks, world.gooseMovement.stallTimer,
			world.gooseMovement.stallDuration );
		world.activeLevel.updateObstacles( alpha, world.gooseMovement.idleTicks, world.gooseMovement.stallTimer,
			world.gooseMovement.stallDuration );
		world.nextLevel.updateObstacles( alpha, world.gooseMovement.idleTicks, world.gooseMovement.stallTimer,
			world.gooseMovement.stallDuration );
		// Only one goose is blended: the replay goose while replaying, otherwise the player goose,
		// matching the goose that stepSimulation advances.
		if (world.gameState == GameScreen.GameState.REPLAY)
		{
			world.replayGoose.interpolate( alpha );
		}
		else
		{
			world.playerGoose.interpolate( alpha );
		}
		world.versusMatch.interpolate( alpha );
	}

	/**
	 * Runs once per rendered frame with the clamped real delta, after the fixed steps, so
	 * everything here moves at frame rate rather than at the 0.01 s step.
	 */
	private void updateWorld( float delta )
	{
		// pendingLoad is cleared so the pending load starts only once per reset.
		if (world.mode == GameScreen.GameMode.LEVEL && world.gameState == GameScreen.GameState.INIT
			&& world.pendingLoad)
		{
			world.levelFlow.enterLevelMode();
			world.pendingLoad = false;
		}
		world.featherEmitter.update( delta );
		world.fireworkSpawner.update( delta );
		world.previousLevel.updateRockets( delta, world.gameState );
		world.activeLevel.updateRockets( delta, world.gameState );
		world.nextLevel.updateRockets( delta, world.gameState );
		// The sound levels are zeroed on every frame before the level, input and match updates
		// below, and soundManager.update runs only later in this method.
		world.soundManager.level = 0;
		world.soundManager.speed = 0;
		world.soundManager.power = 0;
		world.soundManager.combo = 0;
		world.previousLevel.clearObstacles();
		world.activeLevel.clearObstacles();
		world.nextLevel.clearObstacles();
		world.previousLevel.scoreNearbySprites();
		world.activeLevel.scoreNearbySprites();
		world.nextLevel.scoreNearbySprites();
		world.versusStartLights.update( delta );
		world.previousLevel.updateInput( delta, world.gameState );
		world.activeLevel.updateInput( delta, world.gameState );
		world.nextLevel.updateInput( delta, world.gameState );
		if (world.mode == GameScreen.GameMode.VERSUS)
		{
			world.versusRocket.updateBob( delta );
		}
		world.versusMatch.update( delta );
		world.shake.update( delta );
		world.levelTransition.update( delta );
		world.hudPanel.update( delta );
		world.stage.act( delta );
		world.nestPanel.update( delta );
		world.gameStateTracker.trackStateChange( delta );
		world.versusProgressRenderer.update( delta );
		world.tutorialPointer.update( delta );
		world.tutorialOverlay.update( delta );
		world.leaderboardScreen.updateScrollTimers( delta );
		world.versusScreen.update( delta );
		world.versusRankingPanel.autoScroll( delta );
		world.matchResultScreen.update( delta );
		world.adPacer.addPlayTime( delta );
		// Both groups move against the camera: with the camera at x 500 and a world width of 400
		// they sit at x -300, which keeps their contents fixed to the world as the view scrolls.
		world.groupOne.setPosition( -world.worldCamera.position.x + world.worldWidth / 2, 0 );
		world.groupTwo.setPosition( -world.worldCamera.position.x + world.worldWidth / 2, 0 );
		world.effectManager.updateAll( delta );
		world.soundManager.update( delta );
		// The culling rectangle is centred on the camera, so camera (500, 300) with a 400 by 240
		// world gives (300, 180, 400, 240); render passes it to every level draw call.
		world.viewRect.set( world.worldCamera.position.x - world.worldWidth / 2 * 1f, world.worldCamera.position.y
			- world.worldHeight / 2 * 1f, world.worldWidth * 1f, world.worldHeight * 1f );
		world.bonusTimer.update( delta );
	}

	/**
	 * Called once per fixed step with 0.01 s; tickMovement runs first so stepDelta, stalled and
	 * justStalled are current when the levels read them.
	 */
	private void stepSimulation( float delta )
	{
		world.versusMatch.beginStep( delta );
		world.gooseMovement.tickMovement( delta );
		// During the tutorial's PAUSE_SIMULATION stage the levels skip their state changes, but
		// the goose, versus rocket and match progress keep stepping.
		if (world.tutorialOverlay.stage != TutorialOverlay.TutorialStage.PAUSE_SIMULATION)
		{
			world.previousLevel.onStateChange( delta, world.gameState, world.gooseMovement.stepDelta, world.gooseMovement.stalled,
				world.gooseMovement.justStalled );
			world.activeLevel.onStateChange( delta, world.gameState, world.gooseMovement.stepDelta, world.gooseMovement.stalled,
				world.gooseMovement.justStalled );
			world.nextLevel.onStateChange( delta, world.gameState, world.gooseMovement.stepDelta, world.gooseMovement.stalled,
				world.gooseMovement.justStalled );
		}
		if (world.mode == GameScreen.GameMode.VERSUS)
		{
			world.versusRocket.updatePhysics( delta, world.gameState );
		}
		if (world.gameState == GameScreen.GameState.REPLAY)
		{
			world.replayGoose.update( delta );
		}
		else
		{
			world.playerGoose.update( delta );
		}
		world.gooseMovement.updateState( delta );
		world.versusMatch.updateProgress( delta );
	}

	// public methods
	@Override
	public void render( float delta )
	{
		final float stepDelta = 0.01f;
		// A stall such as a 0.5 s frame is cut to 0.1 s, so a single frame runs at most about ten
		// fixed steps; a negative delta becomes 0 and runs none.
		if (delta > 0.1f)
			delta = 0.1f;
		if (delta < 0f)
			delta = 0f;
		if (world.paused)
		{
			// The paused flag is consumed once: the first frame after it resets the effects and
			// clears the flag.
			world.paused = false;
			world.effectManager.reset();
		}
		world.stageController.update();

		// run pending tasks, dropping those that report completion
		synchronized (world.pendingLock)
		{
			// Holding pendingLock keeps anything else that locks it from changing the list
			// mid-loop, and iterator.remove drops tasks whose run returned true without skipping
			// the next one.
			Iterator<Checkable> iterator = world.checkables.iterator();
			while (iterator.hasNext())
			{
				if (iterator.next().run())
					iterator.remove();
			}
		}
		// A task that left the level view (a recovered save loads the session anew) ends the frame here,
		// so nothing of the old session goes back on the cleared stage.
		if (world.getScreen() != this)
			return;
		// fixed-step simulation
		accumulator += delta;
		// Example: 0.004 left over plus a 0.017 frame gives 0.021, so two steps run and about
		// 0.001 stays for the next frame.
		while (accumulator >= stepDelta)
		{
			stepSimulation( stepDelta );
			accumulator -= stepDelta;
		}

		// main layers
		world.gooseMovement.advance( delta, accumulator / stepDelta );
		// The blend factor is the leftover over the step size, so 0.001 / 0.01 gives 0.1 for the
		// goose, the opponents and the obstacles.
		world.versusMatch.nudgeOpponents( delta, accumulator / stepDelta );
		interpolatePositions( accumulator / stepDelta );
		updateWorld( delta );
		world.viewport.apply( true );
		Gdx.gl.glClearColor( 0f, 0f, 0f, 0f );
		Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
		Gdx.gl.glActiveTexture( GL20.GL_TEXTURE0 );
		world.batch.setShader( world.stdShader );
		world.stdShader.bind();
		world.batch.setBlendFunction( GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA );
		world.batch.enableBlending();
		world.batch.setProjectionMatrix( world.worldCamera.combined );
		world.batch.setProjectionMatrix( world.worldCamera.combined );
		world.batch.begin();
		world.batch.setColor( 1f, 1f, 1f, 1f );

		// parallax backgrounds
		if (!world.previousLevel.ready)
		{
			// While the previous level is not ready, a full-screen sky is drawn first so the strip
			// left of the active level's clip is not empty, and it is flushed before any scissor
			// is pushed.
			TextureAtlas.AtlasRegion sky = (TextureAtlas.AtlasRegion) world.skin.getRegion( "biome_gras/parallax/sky/sky_2" );
			world.ghoulRenderer.drawRect(
				sky,
				0,
				0,
				world.worldWidth,
				world.worldHeight,
				null );
			world.batch.flush();
		}
		// With a world width of 400 and padding 50, the active level's platform band starts at 150
		// from the left and platformWidth is 250 from its right end.
		float platformStart = world.worldWidth / 2 - world.levelPadding;
		float platformWidth = world.worldWidth / 2 + world.levelPadding;
		float target;
		if (world.gameState == GameScreen.GameState.REPLAY)
		{
			target = world.replayGoose.renderX;
		}
		else
		{
			target = world.playerGoose.renderX;
			// During the tutorial fly-in the parallax split is held at the trigger point until the
			// goose passes it.
			if (world.tutorialOverlay.stage == TutorialOverlay.TutorialStage.FLIGH_IN && target < world.tutorialOverlay.triggerX)
				target = world.tutorialOverlay.triggerX;
		}

		// Example: target 100 gives a clip from x 50 and 350 wide for the active level, leaving
		// the left 50 pixels for the previous level's parallax.
		if (target < platformStart)
		{
			clip.set( platformStart - target, 0, world.worldWidth - (platformStart - target), world.worldHeight );
		}
		else if (target > world.activeLevel.levelLength - platformWidth)
		{
			clip.set( 0, 0, world.worldWidth - (target - (world.activeLevel.levelLength - platformWidth)), world.worldHeight );
		}
		else
			clip.set( 0, 0, world.worldWidth, world.worldHeight );

		ScissorStack.calculateScissors(
			world.worldCamera,
			world.viewport.getScreenX(),
			world.viewport.getScreenY(),
			world.viewport.getScreenWidth(),
			world.viewport.getScreenHeight(),
			world.batch.getTransformMatrix(),
			clip,
			scissor );
		// pushScissors returns false for a zero-area box, and the draw is then skipped; flushing
		// before pop makes the queued sprites draw inside this scissor.
		if (ScissorStack.pushScissors( scissor ))
		{
			world.activeLevel.renderParallax( delta );
			world.batch.flush();
			ScissorStack.popScissors();
		}
		// This is the same test as target < platformStart: the previous level fills only the strip
		// the active clip left open on the left.
		if (target < world.worldWidth / 2 - world.levelPadding)
		{
			clip.set( 0, 0, platformStart - target, world.worldHeight );
			ScissorStack.calculateScissors(
				world.worldCamera,
				world.viewport.getScreenX(),
				world.viewport.getScreenY(),
				world.viewport.getScreenWidth(),
				world.viewport.getScreenHeight(),
				world.batch.getTransformMatrix(),
				clip,
				scissor );
			if (ScissorStack.pushScissors( scissor ))
			{
				world.previousLevel.renderParallax( delta );
				world.batch.flush();
				ScissorStack.popScissors();
			}
		}
		// Example with levelLength 2000: target 1800 is 50 past 1750, so the active clip is 350
		// wide and the next level gets the strip from x 350, 50 wide.
		if (target > world.activeLevel.levelLength - (world.worldWidth / 2 + world.levelPadding))
		{
			clip.set( world.worldWidth
				- (target - (world.activeLevel.levelLength - platformWidth)), 0, world.worldWidth
				- (world.worldWidth - (target - (world.activeLevel.levelLength - platformWidth))),
				world.worldHeight );
			ScissorStack.calculateScissors(
				world.worldCamera,
				world.viewport.getScreenX(),
				world.viewport.getScreenY(),
				world.viewport.getScreenWidth(),
				world.viewport.getScreenHeight(),
				world.batch.getTransformMatrix(),
				clip,
				scissor );
			if (ScissorStack.pushScissors( scissor ))
			{
				world.nextLevel.renderParallax( delta );
				world.batch.flush();
				ScissorStack.popScissors();
			}
		}
		// The batch is closed around the level pass and again before lightRenderer.render, which
		// draws outside this batch.
		world.batch.end();
		world.batch.setProjectionMatrix( world.worldCamera.combined );
		world.batch.begin();
		world.previousLevel.draw( world.viewRect );
		world.activeLevel.draw( world.viewRect );
		world.nextLevel.draw( world.viewRect );
		world.previousLevel.renderTiles( world.viewRect );
		world.activeLevel.renderTiles( world.viewRect );
		world.nextLevel.renderTiles( world.viewRect );
		world.batch.end();
		world.lightRenderer.render();
		world.batch.setProjectionMatrix( world.worldCamera.combined );
		world.batch.begin();
		// The dash layer is offset by the full level length once the target passes half the world
		// width, and by 0 before that.
		float parallaxOffset = (target > world.worldWidth / 2 ? world.activeLevel.levelLength : 0);
		world.dashLayer.render( world.viewRect, parallaxOffset );
		world.activeLevel.flush();
		world.previousLevel.renderPipes( world.viewRect );
		world.activeLevel.renderPipes( world.viewRect );
		world.nextLevel.renderPipes( world.viewRect );
		world.previousLevel.renderForeground( world.viewRect );
		world.activeLevel.renderForeground( world.viewRect );
		world.nextLevel.renderForeground( world.viewRect );
		world.previousLevel.renderSaws( world.viewRect );
		world.activeLevel.renderSaws( world.viewRect );
		world.nextLevel.renderSaws( world.viewRect );
		// Sprites are updated inside the draw pass with the frame delta and the view rectangle,
		// between the saws and the spikes in draw order.
		world.previousLevel.updateSprites( delta, world.viewRect );
		world.activeLevel.updateSprites( delta, world.viewRect );
		world.nextLevel.updateSprites( delta, world.viewRect );
		world.previousLevel.renderSpikes( world.viewRect );
		world.activeLevel.renderSpikes( world.viewRect );
		world.nextLevel.renderSpikes( world.viewRect );
		world.previousLevel.renderRockets( world.viewRect );
		world.activeLevel.renderRockets( world.viewRect );
		world.nextLevel.renderRockets( world.viewRect );

		if (world.mode == GameScreen.GameMode.LEVEL)
		{
			// The tutorial hint is advanced and drawn only in level mode; the pointer below is
			// drawn in every mode.
			world.tutorialHint.update( delta );
			world.tutorialHint.drawArrows();
		}
		world.tutorialPointer.draw();
		if (world.gameState == GameScreen.GameState.REPLAY)
		{
			world.replayGoose.render();
		}
		else
		{
			// Without a fade, the in-game layer is drawn here at full alpha. With a fade, it is
			// drawn later, over the overlays, at 0.8.
			if (!world.levelTransition.isActive())
			{
				world.playerGoose.render();
				world.playerGoose.renderShield( 1f );
			}
		}
		// Nest menu, buttons and level sign are drawn after the goose and so appear over it.
		world.nestPanel.drawMenu();
		world.nestPanel.drawNestButtons();
		world.nestPanel.drawLevelSign();
		world.featherEmitter.render( world.viewRect );
		if (world.mode == GameScreen.GameMode.VERSUS)
			world.versusRocket.render( world.viewRect, false );

		world.hudPanel.draw( world.viewRect );
		world.versusStartLights.draw( world.viewRect );
		world.batch.end();
		// The stage is drawn after world.batch has ended, then the viewport is applied again
		// before the tutorial overlay pass.
		world.stage.draw();
		world.viewport.apply( true );
		world.batch.setProjectionMatrix( world.worldCamera.combined );
		world.batch.enableBlending();
		world.batch.begin();
		world.tutorialOverlay.draw();
		world.batch.end();
		world.versusProgressRenderer.render();

		// draw fading background
		if (world.levelTransition.isActive())
		{
			// This pass draws the goose above the stage, the tutorial overlay and the progress bar
			// at 0.8 shield alpha; the earlier goose draw is skipped while the transition is
			// active.
			world.batch.setProjectionMatrix( world.worldCamera.combined );
			world.batch.begin();
			world.playerGoose.render();
			world.playerGoose.renderShield( 0.8f );
			world.batch.end();
		}
		if (world.mode == GameScreen.GameMode.VERSUS)
		{
			// Opponents are drawn with the versus shader, then the standard shader and viewport
			// are restored so the effect pass below uses the usual setup.
			world.batch.setShader( world.versusShader );
			world.versusShader.bind();
			world.versusMatch.startReplays();
			world.versusMatch.drawOpponents();
			world.versusMatch.drawOpponentHud();
			world.batch.setShader( world.stdShader );
			world.stdShader.bind();
			world.viewport.apply( true );
		}
		world.batch.setProjectionMatrix( world.worldCamera.combined );
		world.batch.begin();
		// Effects are drawn in their own batch after every other layer, so they appear on top.
		world.effectManager.drawAll( 0f );
		world.batch.end();
		world.batch.setProjectionMatrix( world.worldCamera.combined );
		world.versusMatch.onUpdate();

		// On WebGL no levels are generated here; elsewhere the first queued generator gets this
		// frame's time.
		if (world.isWebGl())
		{
		}
		else
		{
			// spend at most one frame's budget generating the next queued level
			if (world.levelGenerators.size > 0)
			{
				// The do-while runs update at least once, then repeats until the level is ready or
				// the elapsed time exceeds one frame; a finished generator is removed and the
				// method returns, so at most one level completes per frame.
				long budget = world.frameDurationNanos();
				LevelGenerator level = world.levelGenerators.get( 0 );
				long started = TimeUtils.nanoTime();
				long now;
				do
				{
					level.update( delta );
					now = TimeUtils.nanoTime();
					if (level.ready)
					{
						world.levelGenerators.removeIndex( 0 );
						return;
					}
				}
				while (now - started <= budget);
			}
		}

	}

	@Override
	public void dispose()
	{
	}

	/**
	 * When a versus match is active, onShow is run again on the versus screen as the app comes
	 * back.
	 */
	@Override
	public void resume()
	{
		final boolean versusActive = world.isVersusActive();
		if (versusActive)
			world.versusScreen.onShow();
	}

	@Override
	public void hide()
	{
		// Leaving the level view stores the save and uploads it.
		world.stageController.menuView.writeSave( true, true, false );
		// Versus sound is ended only when a versus match is active as the view hides.
		if (world.isVersusActive())
			world.soundManager.endVersus();

		world.hudPanel.refresh();
	}

	@Override
	public void resize( int width, int height )
	{
		// Passing true re-centres the camera on the new viewport size.
		world.viewport.update( width, height, true );
	}

	@Override
	public void pause()
	{

	}

	@Override
	public void show()
	{
		// Input goes in order to the back keys, the stage and then game input.
		world.started = false;
		world.inputLayers.setProcessors( world.inputLayers.backKeys, world.inputLayers.stage, world.inputLayers.gameInput );

		// On the tutorial level play starts at once: the goose flies in. Otherwise the goose is
		// switched to mode 1 and waits in the start nest.
		if (world.stageController.menuView.getLvl() == 0)
		{
			world.gameState = GameScreen.GameState.INGAME_PLAYING;
			world.playerGoose.initPosition();
			world.tutorialOverlay.reset();
		}
		else
		{
			world.playerGoose.setVariant( 1 );
			world.playerGoose.respawn( true );
		}
		world.soundManager.updatePlayback();
		// Coming up, the level view uploads the save: the answer brings the rank and the recovery code.
		world.stageController.menuView.writeSave( false, true, false );
		// Bonus timer, effects and HUD are reset after the goose has been placed and the save
		// upload started.
		world.bonusTimer.resetState();
		world.effectManager.reset();
		world.hudPanel.refresh();
	}
}
