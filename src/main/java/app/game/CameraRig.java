/*
 * Positions and shakes the world and HUD cameras each frame. update picks a horizontal focus
 * offset from the game mode and state. It then follows the replay or player goose's renderX plus
 * that offset, fixes Y at half the world height and resets both cameras' orientation. updateFlap
 * then applies noise-driven shake before both cameras are updated. addFlap raises a shake amount,
 * clamped to 1, that decays by 3 per second.
 */
package app.game;

import app.ui.Noise;
import com.badlogic.gdx.math.MathUtils;

public class CameraRig {

	private float cameraX;

	private float cameraY;

	private float zoom = 0;
	private float time = 0;

	private float flapAmount = 0;// a [0 - 1] coeff determining how strong the
									// flapping shaking will be

	private GameScreen game;
	/**
	 * Per-instance random offsets passed to Noise.sample, so rotation, X shake and Y shake each
	 * read a different noise curve.
	 */
	private double rotationSeed;
	private double offsetXSeed;
	private double offsetYSeed;

	private float tilt = 0;

	public CameraRig(GameScreen game) {
		this.game = game;
		// randomizing
		
		
		rotationSeed = 1000000 * MathUtils.random();
		offsetXSeed = 1000000 * MathUtils.random();
		offsetYSeed = 1000000 * MathUtils.random();

	}

	private void updateFlap(float delta) {

		time += delta;
		
		// Squaring eases the shake in: an amount of 0.5 gives 0.25, so the X/Y amplitude is 15 ×
		// 0.25 = 3.75 times the noise sample.
		final float flap = flapAmount * flapAmount;
		
		float noise = 0;
		float nx = (float) Noise.sample(time * 20, offsetXSeed) * (flap * 15.0f);

		float ny = (flap * 15.0f) * (float) Noise.sample(time * 20, offsetYSeed);

		if ( flap > 0) {
			noise = 5.0f * flap * (float) Noise.sample(time * 20, rotationSeed);
	
			game.worldCamera.position.set(cameraX + nx, cameraY + ny, 0);
			game.worldCamera.rotate(noise);
			game.hudCamera.position.set(0 + nx, 0 + ny, 0);
			game.hudCamera.rotate(noise);
		} else {
			
			game.worldCamera.position.set(cameraX, cameraY, 0);
			game.hudCamera.position.set(0, 0, 0);
		}
		// Decays 3 per second, so a full amount of 1 reaches 0 in about a third of a second.
		flapAmount -= delta * 3;

		if (flapAmount < 0)
			flapAmount = 0;

	}

	public void addFlap(float delta) {
		flapAmount += delta;
		
		if (flapAmount > 1)
			flapAmount = 1;
	}

	public void update(float delta) {
		
		if (game.gameState!=GameScreen.GameState.TRANSITION_MODE) {
			if (game.mode==GameScreen.GameMode.LEVEL)
				game.cameraFocus = game.levelFocus;
			else {
				if (game.versusMatch.active)
					game.cameraFocus = game.levelFocus;
				else
					game.cameraFocus = game.menuFocus;
			}
		}
			
			
		// Resetting orientation every frame discards the rotation applied by the previous
		// updateFlap, so shake rotation never accumulates.
		game.worldCamera.up.set(0, 1, 0);
		game.worldCamera.direction.set(0, 0, -1);
		
		game.hudCamera.up.set(0, 1, 0);
		game.hudCamera.direction.set(0, 0, -1);
		

		if (game.gameState==GameScreen.GameState.REPLAY) {
			cameraX = game.replayGoose.renderX + game.cameraFocus ;
		} else {

			this.cameraX = game.playerGoose.renderX + game.cameraFocus ;
			if (game.levelTransition.phase==(LevelTransition.Phase.MOVE_OUT) && game.playerGoose.renderX < game.settings.blendStart) {
				// During MOVE_OUT the camera moves 1/2.5 of the way toward blendStart plus focus:
				// cameraX 100 with target 200 gives 140.
				cameraX = cameraX + (game.settings.blendStart + game.cameraFocus  - cameraX)
						/ 2.5f;
			}
		}
		
		
		
		cameraY = game.worldHeight / 2f;
		

		// Must run after cameraX and cameraY are set and before the cameras are updated, so the
		// shaken position reaches their matrices.
		updateFlap(delta);

		game.hudCamera.update();
		game.worldCamera.update();
	}

}
