package app.game;

import app.ui.Noise;
import random.MathUtil;
import view.ZoomCamera;

public class CameraRig {

	private float cameraX;

	private float cameraY;

	private float zoom = 0;
	private float time = 0;

	private float flapAmount = 0;// a [0 - 1] coeff determining how strong the
									// flapping shaking will be

	private GameScreen game;
	private double m1;
	private double m2;
	private double m3;

	private float tilt = 0;

	public CameraRig(GameScreen game) {
		this.game = game;
		// randomizing
		
		
		m1 = 1000000 * MathUtil.nextFloat();
		m2 = 1000000 * MathUtil.nextFloat();
		m3 = 1000000 * MathUtil.nextFloat();

	}

	private void updateFlap(float delta) {

		time += delta;
		
		// Squaring eases the shake. A flapAmount of 0.5 gives 0.25, so the shake is 0.25 * 15 =
		// 3.75 units.
		final float flap = flapAmount * flapAmount;
		
		float noise = 0;
		float nx = (float) Noise.noise(time * 20, m2) * (flap * 15.0f);

		float ny = (flap * 15.0f) * (float) Noise.noise(time * 20, m3);

		if ( flap > 0) {
			noise = 5.0f * flap * (float) Noise.noise(time * 20, m1);
	
			game.worldCamera.position.set(cameraX + nx, cameraY + ny, 0);
			game.worldCamera.setZoom(noise);
			game.renderer.getCamera().position.set(0 + nx, 0 + ny, 0);
			((ZoomCamera) game.renderer.getCamera()).setZoom(noise);
		} else {
			
			game.worldCamera.position.set(cameraX, cameraY, 0);
			game.renderer.getCamera().position.set(0, 0, 0);
		}
		// Decays 3 per second, so a full flap dies out in about a third of a second.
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
		
		// During a transition the focus keeps its previous value.
		if (game.state!=GameScreen.GameState.TRANSITION_MODE) {
			if (game.mode==GameScreen.GameMode.LEVEL)
				game.cameraFocus = game.levelFocus;
			else {
				if (game.levelState.active)
					game.cameraFocus = game.levelFocus;
				else
					game.cameraFocus = game.menuFocus;
			}
		}
			
			
		// Orientation is reset every frame before positions are set.
		game.worldCamera.up.set(0, 1, 0);
		game.worldCamera.direction.set(0, 0, -1);
		
		game.renderer.getCamera().up.set(0, 1, 0);
		game.renderer.getCamera().direction.set(0, 0, -1);
		

		if (game.state==GameScreen.GameState.REPLAY) {
			cameraX = game.replay.replayX + game.cameraFocus ;
		} else {

			this.cameraX = game.scroll.scrollX + game.cameraFocus ;
			// Before blendStart, the camera moves 40% toward the blend target. For example, 100
			// toward 350 gives 100 + 250 / 2.5 = 200.
			if (game.transition.stage==(0) && game.scroll.scrollX < game.tuning.blendStart) {
				cameraX = cameraX + (game.tuning.blendStart + game.cameraFocus  - cameraX)
						/ 2.5f;
			}
		}
		
		
		
		cameraY = game.screenHeight / 2f;
		

		updateFlap(delta);

		game.hudCamera.update();
		game.worldCamera.update();
	}

}
