package app.input;

import app.game.GameScreen;
import app.game.GameScreen.GameMode;
import app.game.GameScreen.GameState;

import core.Canvas;
import core.Gdx;

public class BackKeyListener extends Canvas {
	private GameScreen game;
	
	public BackKeyListener(GameScreen arg) {
		game = arg;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		// 4 = back, 111 = escape
		if (keycode == 4 || keycode == 111) {
			// With no screens open, mobile and WebGL pause a level that is waiting to start;
			// desktop exits.
			if (game.screens.size == 0) {
				if(game.isMobile() || game.isWebGl()) {
					if(game.state == GameState.INIT && game.mode == GameMode.LEVEL) {
						game.pauseDialog.show();
						return false;
					}
				}

				if (!game.isMobile() && !game.isWebGl())
                    Gdx.app.exit();
			} else {
				// The tap sound is skipped while the revive offer is visible.
				if(!game.reviveOffer.visible)
					game.sound.playSound("tap1", true);

				game.screens.top().handleBack();
			}
		}

		return false;
	}
}
