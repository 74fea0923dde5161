/*
 * Handles Back and Escape. With no screens stacked, mobile or WebGL builds open the pause screen
 * only before play in level mode, and other platforms exit the app. With screens stacked, the top
 * screen closes, with a tap sound unless the revive offer is visible.
 */
package app.input;

import app.game.GameScreen;
import app.game.GameScreen.GameMode;
import app.game.GameScreen.GameState;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Input;

public class BackKeyListener extends InputAdapter {
	private GameScreen game;
	
	public BackKeyListener(GameScreen arg) {
		game = arg;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			if (game.screenStack.size == 0) {
				if(game.isMobile() || game.isWebGl()) {
					if(game.gameState == GameState.INIT && game.mode == GameMode.LEVEL) {
						game.pauseScreen.show();
						return false;
					}
				}

				if (!game.isMobile() && !game.isWebGl())
                    Gdx.app.exit();
			} else {
				if(!game.reviveOffer.visible)
					game.soundManager.play("tap1", true);

				game.screenStack.peek().close();
			}
		}

		// Always false, so later processors still receive the key.
		return false;
	}
}
