package app.screen;

import app.events.Checkable;
import app.game.GameScreen;
import app.game.TutorialOverlay;
import app.level.LevelGenerator;
import java.util.Iterator;
import J.Rectangle;
import l.Gdx;
import l.Screen;
import P.ScissorStack;
import Q.TimeUtils;
import v.TextureAtlas;

/**
 * Screen that runs the level at a fixed 0.01 s simulation step and draws three level layers (back,
 * mid, front) with interpolated positions.
 */
public class LevelScreen implements Screen
{
	// fields
	private float accumulator = 0f;
	private boolean ready = false;
	private GameScreen world;
	private Rectangle scissor = new Rectangle();
	private Rectangle clip = new Rectangle();

	// constructors
	public LevelScreen( GameScreen world )
	{
		this.world = world;
	}

	// instance methods
	private void renderLayers( float alpha )
	{
		world.backLevel.updateObstacles( alpha, world.goose.idleTicks, world.goose.stallTimer,
			world.goose.stallDuration );
		world.midLevel.updateObstacles( alpha, world.goose.idleTicks, world.goose.stallTimer,
			world.goose.stallDuration );
		world.frontLevel.updateObstacles( alpha, world.goose.idleTicks, world.goose.stallTimer,
			world.goose.stallDuration );
		if (world.state == GameScreen.GameState.REPLAY)
		{
			world.replay.update( alpha );
		}
		else
		{
			world.ingame.interpolate( alpha );
		}
		world.versus.interpolate( alpha );
	}

	private void updateWorld( float delta )
	{
		// needsReset is cleared so the pending load starts only once per reset.
		if (world.mode == GameScreen.GameMode.LEVEL && world.state == GameScreen.GameState.INIT
			&& world.needsReset)
		{
			world.pendingLoad.start();
			world.needsReset = false;
		}
		world.effects.update( delta );
		world.ambient.update( delta );
		world.backLevel.updateRockets( delta, world.state );
		world.midLevel.updateRockets( delta, world.state );
		world.frontLevel.updateRockets( delta, world.state );
		// Sound parameters restart from zero each frame before the per-level updates below.
		world.sound.pitch = 0;
		world.sound.speed = 0;
		world.sound.power = 0;
		world.sound.combo = 0;
		world.backLevel.clearObstacles();
		world.midLevel.clearObstacles();
		world.frontLevel.clearObstacles();
		world.backLevel.scoreNearbySprites();
		world.midLevel.scoreNearbySprites();
		world.frontLevel.scoreNearbySprites();
		world.environment.update( delta );
		world.backLevel.updateInput( delta, world.state );
		world.midLevel.updateInput( delta, world.state );
		world.frontLevel.updateInput( delta, world.state );
		if (world.mode == GameScreen.GameMode.VERSUS)
		{
			world.opponents.update( delta );
		}
		world.versus.update( delta );
		world.shake.update( delta );
		world.fade.update( delta );
		world.hud.update( delta );
		world.popups.update( delta );
		world.scoreboard.update( delta );
		world.controller.update( delta );
		world.meters.update( delta );
		world.tracks.update( delta );
		world.pickups.update( delta );
		world.tutorial.update( delta );
		world.shadows.update( delta );
		world.vignette.update( delta );
		world.wipe.update( delta );
		world.flash.update( delta );
		world.backdropCam.setPosition( -world.worldCamera.position.x + world.width / 2, 0 );
		world.uiCam.setPosition( -world.worldCamera.position.x + world.width / 2, 0 );
		world.clouds.update( delta );
		world.ambience.update( delta );
		world.sound.update( delta );
		world.viewport.set( world.worldCamera.position.x - world.width / 2 * 1f, world.worldCamera.position.y
			- world.height / 2 * 1f, world.width * 1f, world.height * 1f );
		world.timeline.update( delta );
	}

	private void drawWorld( float delta )
	{
		world.versus.beginStep( delta );
		world.goose.beginStep( delta );
		// While the tutorial pauses the simulation, level detection is skipped, but the goose and
		// game state still step.
		if (world.tutorial.stage != TutorialOverlay.TutorialStage.PAUSE_SIMULATION)
		{
			world.backLevel.detect( delta, world.state, world.goose.stepDelta, world.goose.stalled,
				world.goose.justStalled );
			world.midLevel.detect( delta, world.state, world.goose.stepDelta, world.goose.stalled,
				world.goose.justStalled );
			world.frontLevel.detect( delta, world.state, world.goose.stepDelta, world.goose.stalled,
				world.goose.justStalled );
		}
		if (world.mode == GameScreen.GameMode.VERSUS)
		{
			world.opponents.updateState( delta, world.state );
		}
		if (world.state == GameScreen.GameState.REPLAY)
		{
			world.replay.tick( delta );
		}
		else
		{
			world.ingame.update( delta );
		}
		world.goose.updateState( delta );
		world.versus.updateProgress( delta );
	}

	// public methods
	@Override
	public void render( float delta )
	{
		// Delta is clamped to 0..0.1 s, so one frame runs at most 10 simulation steps. For
		// example, 0.035 s with an empty accumulator gives 3 steps, a 0.005 remainder and an
		// interpolation factor of 0.5.
		final float stepDelta = 0.01f;
		if (delta > 0.1f)
			delta = 0.1f;
		if (delta < 0f)
			delta = 0f;
		// The paused flag is consumed once, and screen effects are reset on the first frame after
		// it is set.
		if (world.paused)
		{
			world.paused = false;
			world.screenFx.reset();
		}
		world.inputPoller.poll();

		// run pending tasks, dropping those that report completion
		synchronized (world.pendingLock)
		{
			Iterator<Checkable> iterator = world.pendingRunnables.iterator();
			while (iterator.hasNext())
			{
				// A task that returns true is removed. One that returns false runs again next
				// frame. The lock is held for the whole pass.
				if (iterator.next().run())
					iterator.remove();
			}
		}
		// fixed-step simulation
		accumulator += delta;
		while (accumulator >= stepDelta)
		{
			drawWorld( stepDelta );
			accumulator -= stepDelta;
		}

		// main layers
		world.goose.advance( delta, accumulator / stepDelta );
		world.versus.nudgeOpponents( delta, accumulator / stepDelta );
		renderLayers( accumulator / stepDelta );
		updateWorld( delta );
		world.screenViewport.apply( true );
		Gdx.gl.glClearColor( 0f, 0f, 0f, 0f );
		Gdx.gl.glClear( 16384 ); // GL_COLOR_BUFFER_BIT
		world.batch.activeTexture = 0;
		world.batch.bindFbo( world.sceneFbo );
		world.sceneFbo.begin();
		world.batch.setBlendFunction( 770, 771 ); // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
		world.batch.begin();
		world.batch.setProjectionMatrix( world.camera.combined );
		world.uiBatch.setProjectionMatrix( world.camera.combined );
		world.batch.end();
		world.batch.setColor( 1f, 1f, 1f, 1f );

		// parallax backgrounds
		if (!world.backLevel.ready)
		{
			TextureAtlas.AtlasRegion sky = (TextureAtlas.AtlasRegion) world.assets.get( "biome_gras/parallax/sky/sky_2" );
			world.bgRenderer.draw(
				sky,
				0,
				0,
				world.width,
				world.height,
				null );
			world.batch.flush();
		}
		float platformStart = world.width / 2 - world.levelPadding;
		float platformWidth = world.width / 2 + world.levelPadding;
		float target;
		if (world.state == GameScreen.GameState.REPLAY)
		{
			target = world.replay.scroll;
		}
		else
		{
			target = world.ingame.position;
			// During the fly-in tutorial stage, the scroll position is held at no less than the
			// tutorial level width.
			if (world.tutorial.stage == TutorialOverlay.TutorialStage.FLIGH_IN && target < world.tutorial.levelWidth)
				target = world.tutorial.levelWidth;
		}

		// With width 800 and padding 100, the platform zone runs from 300 to levelLength - 500.
		// When target is 200, the mid layer is clipped to x 100..800.
		if (target < platformStart)
		{
			clip.set( platformStart - target, 0, world.width - (platformStart - target), world.height );
		}
		else if (target > world.midLevel.levelLength - platformWidth)
		{
			clip.set( 0, 0, world.width - (target - (world.midLevel.levelLength - platformWidth)), world.height );
		}
		else
			clip.set( 0, 0, world.width, world.height );

		ScissorStack.calculateScissors(
			world.camera,
			world.screenViewport.getScreenX(),
			world.screenViewport.getScreenY(),
			world.screenViewport.getScreenWidth(),
			world.screenViewport.getScreenHeight(),
			world.batch.getTransform(),
			clip,
			scissor );
		// pushScissors may decline an empty area. Pop only when the push succeeded, so the stack
		// stays balanced.
		if (ScissorStack.pushScissors( scissor ))
		{
			world.midLevel.renderParallax( delta );
			world.batch.flush();
			ScissorStack.popScissors();
		}
		// This is the same test as target < platformStart. The back layer fills the strip left of
		// the mid clip, here x 0..100.
		if (target < world.width / 2 - world.levelPadding)
		{
			clip.set( 0, 0, platformStart - target, world.height );
			ScissorStack.calculateScissors(
				world.camera,
				world.screenViewport.getScreenX(),
				world.screenViewport.getScreenY(),
				world.screenViewport.getScreenWidth(),
				world.screenViewport.getScreenHeight(),
				world.batch.getTransform(),
				clip,
				scissor );
			if (ScissorStack.pushScissors( scissor ))
			{
				world.backLevel.renderParallax( delta );
				world.batch.flush();
				ScissorStack.popScissors();
			}
		}
		if (target > world.midLevel.levelLength - (world.width / 2 + world.levelPadding))
		{
			// The overshoot is target - (levelLength - platformWidth). With levelLength 5000 and
			// target 4600 it is 100, so the front layer gets x 700..800 and the mid layer gets
			// 0..700.
			clip.set( world.width
				- (target - (world.midLevel.levelLength - platformWidth)), 0, world.width
				- (world.width - (target - (world.midLevel.levelLength - platformWidth))),
				world.height );
			ScissorStack.calculateScissors(
				world.camera,
				world.screenViewport.getScreenX(),
				world.screenViewport.getScreenY(),
				world.screenViewport.getScreenWidth(),
				world.screenViewport.getScreenHeight(),
				world.batch.getTransform(),
				clip,
				scissor );
			if (ScissorStack.pushScissors( scissor ))
			{
				world.frontLevel.renderParallax( delta );
				world.batch.flush();
				ScissorStack.popScissors();
			}
		}
		world.batch.endFrame();
		world.batch.setProjectionMatrix( world.worldCamera.combined );
		world.batch.end();
		world.backLevel.draw( world.viewport );
		world.midLevel.draw( world.viewport );
		world.frontLevel.draw( world.viewport );
		world.backLevel.renderTiles( world.viewport );
		world.midLevel.renderTiles( world.viewport );
		world.frontLevel.renderTiles( world.viewport );
		world.batch.endFrame();
		world.lightning.render();
		world.batch.setProjectionMatrix( world.worldCamera.combined );
		world.batch.end();
		// The parallax offset jumps to the level length once target passes half the screen width.
		float parallaxOffset = (target > world.width / 2 ? world.midLevel.levelLength : 0);
		world.parallax.draw( world.viewport, parallaxOffset );
		world.midLevel.flush();
		world.backLevel.renderPipes( world.viewport );
		world.midLevel.renderPipes( world.viewport );
		world.frontLevel.renderPipes( world.viewport );
		world.backLevel.renderForeground( world.viewport );
		world.midLevel.renderForeground( world.viewport );
		world.frontLevel.renderForeground( world.viewport );
		world.backLevel.renderSaws( world.viewport );
		world.midLevel.renderSaws( world.viewport );
		world.frontLevel.renderSaws( world.viewport );
		world.backLevel.updateSprites( delta, world.viewport );
		world.midLevel.updateSprites( delta, world.viewport );
		world.frontLevel.updateSprites( delta, world.viewport );
		world.backLevel.renderSpikes( world.viewport );
		world.midLevel.renderSpikes( world.viewport );
		world.frontLevel.renderSpikes( world.viewport );
		world.backLevel.renderRockets( world.viewport );
		world.midLevel.renderRockets( world.viewport );
		world.frontLevel.renderRockets( world.viewport );
		world.meters.draw();

		if (world.mode == GameScreen.GameMode.LEVEL)
		{
			world.timerHud.update( delta );
			world.timerHud.draw();
		}
		world.pickups.render();
		world.cameraFollow.update( delta );
		if (world.state == GameScreen.GameState.REPLAY)
		{
			world.replay.draw();
		}
		else
		{
			// Without a fade, the in-game layer is drawn here at full alpha. With a fade, it is
			// drawn later, over the clouds, at 0.8.
			if (!world.fade.visible)
			{
				world.ingame.draw();
				world.ingame.setAlpha( 1f );
			}
		}
		world.tracks.clear();
		world.meters.renderBack();
		world.tracks.drawBack();
		world.tracks.drawFront();
		if (world.mode == GameScreen.GameMode.VERSUS)
			world.opponents.draw( world.viewport, false );

		world.hud.draw( world.viewport );
		world.environment.draw( world.viewport );
		world.batch.endFrame();
		world.popups.render();
		world.screenViewport.apply( true );
		world.batch.setProjectionMatrix( world.camera.combined );
		world.batch.begin();
		world.batch.end();
		world.tutorial.draw();
		world.batch.endFrame();
		world.clouds.draw();

		// draw fading background
		if (world.fade.visible)
		{
			world.batch.setProjectionMatrix( world.worldCamera.combined );
			world.batch.end();
			world.ingame.draw();
			world.ingame.setAlpha( 0.8f );
			world.batch.endFrame();
		}
		if (world.mode == GameScreen.GameMode.VERSUS)
		{
			// The mask FBO is used only for versus setup. The scene FBO and viewport are restored
			// before the remaining draws.
			world.batch.bindFbo( world.maskFbo );
			world.maskFbo.begin();
			world.versus.startReplays();
			world.versus.layoutOpponents();
			world.versus.resetOpponentPositions();
			world.batch.bindFbo( world.sceneFbo );
			world.sceneFbo.begin();
			world.screenViewport.apply( true );
		}
		world.batch.setProjectionMatrix( world.camera.combined );
		world.batch.end();
		world.ambience.draw( 0f );
		world.batch.endFrame();
		world.uiBatch.setProjectionMatrix( world.camera.combined );
		world.versus.onUpdate();

		// On WebGL the level queue is never advanced here.
		if (world.isWebGl())
		{
			world.screenFx.update( delta );
		}
		else
		{
			// spend at most one frame's budget generating the next queued level
			if (world.levelQueue.size > 0)
			{
				// The do-while always runs at least one update, even with a zero budget. Only the
				// head of the queue is worked on, so at most one level finishes per frame.
				long budget = world.frameDurationNanos();
				LevelGenerator level = world.levelQueue.get( 0 );
				long started = TimeUtils.nanoTime();
				long now;
				do
				{
					level.update( delta );
					now = TimeUtils.nanoTime();
					if (level.ready)
					{
						world.levelQueue.removeIndex( 0 );
						// Nothing follows this block in render, so returning here only ends the
						// frame early.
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

	@Override
	public void resume()
	{
		final boolean versusActive = world.isVersusActive();
		if (versusActive)
			world.versusUi.activate();
	}

	@Override
	public void hide()
	{
		world.context.graphics.setContinuousRendering( true, true, false );
		if (world.isVersusActive())
			world.versusUi.deactivate();

		world.hudUpdater.clear();
	}

	@Override
	public void resize( int width, int height )
	{
		world.screenViewport.update( width, height, true );
	}

	@Override
	public void pause()
	{

	}

	@Override
	public void show()
	{
		world.started = false;
		world.layers.draw( world.layers.layerBack, world.layers.layerMid, world.layers.layerFront );

		// With an empty graphics queue, play starts immediately. Otherwise the in-game layer is
		// switched to mode 1 and shown.
		if (world.context.graphics.getQueueSize() == 0)
		{
			world.state = GameScreen.GameState.INGAME_PLAYING;
			world.ingame.start();
			world.tutorial.reset();
		}
		else
		{
			world.ingame.setMode( 1 );
			world.ingame.setVisible( true );
		}
		if (!world.settings.isEnabled())
			world.promptOverlay.setVisible( false );
		world.sound.updatePlayback();
		// show turns continuous rendering off and hide turns it back on. Keep the two calls
		// paired.
		world.context.graphics.setContinuousRendering( false, true, false );
		world.sceneTimer.reset();
		world.screenFx.resume();
		world.hudUpdater.clear();
		if (world.debugPanel != null)
		{
			world.debugPanel.start();
			world.debugPanel.refresh();
		}
	}
}
