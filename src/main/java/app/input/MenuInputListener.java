package app.input;

import app.game.GameScreen;

import random.Vector2;

import core.Canvas;
import core.Gdx;

public class MenuInputListener extends Canvas {
	private GameScreen game;
	private Vector2 pointer = new Vector2();
	
	public MenuInputListener(GameScreen arg) {
		this.game = arg;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		// 4 = back, 66 = enter, 111 = escape
		if(keycode == 4 || keycode == 66 || keycode == 111) {
			// Leaderboard name entry comes first; back, enter or escape submits the name.
			if (game.leaderboard.active) {
				game.leaderboard.submitName();
				return true;
			}
			
			// With settings closed, an active secondary screen is dismissed first; otherwise the
			// settings popup is.
			if(game.settings.closed) {
				if(game.secondaryScreen.active) {
					game.layers.draw(game.layers.layerBack, game.layers.layerMid);	
					game.menu.hide();
					Gdx.input.setKeyboardVisible(false);
					game.vibrator.vibrate(0);
					game.sound.playSound("tap1", true);
					return true;
				}
				
				game.settings.dismissPopup();
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (game.leaderboard.active) {
			this.pointer.set(screenX, screenY);
			game.leaderboard.nameField.screenToLocalCoordinates(this.pointer);
			
			// Taps inside the name field are left to the field; any other tap submits.
			if (game.leaderboard.nameField.hit(this.pointer.x, this.pointer.y, false) != null)
				return false;

			game.leaderboard.submitName();
			return true;
		}

		if(game.settings.closed) {
			if(game.secondaryScreen.active) {
				float rx = screenX;
				float ry = screenY;
				
				this.pointer.set(rx, ry);
				game.secondaryScreen.panel.screenToLocalCoordinates(this.pointer);
				
				if (game.secondaryScreen.panel.hit(this.pointer.x, this.pointer.y, false) != null)
					return false;

				// Reset from the raw screen coordinates because the previous conversion changed
				// pointer in place.
				this.pointer.set(rx, ry);
				game.secondaryScreen.button.screenToLocalCoordinates(this.pointer);
				
				// The secondary screen's button restores the back and mid layers but leaves the
				// menu open and the tap unconsumed.
				if(game.secondaryScreen.button.hit(this.pointer.x, this.pointer.y, false) != null) {
					game.layers.draw(game.layers.layerBack, game.layers.layerMid);	
					return false;
				}

				game.layers.draw(game.layers.layerBack, game.layers.layerMid);	
				game.vibrator.vibrate(0);
				game.menu.hide();
				Gdx.input.setKeyboardVisible(false);
				game.sound.playSound("tap1", true);
				return true;
			}

			float rx = screenX;
			float ry = screenY;
			
			this.pointer.set(rx, ry);
			game.settings.panel.screenToLocalCoordinates(this.pointer);
			
			if (game.settings.panel.hit(this.pointer.x, this.pointer.y, false) != null)
				return false;

			this.pointer.set(rx, ry);
			game.settings.button.screenToLocalCoordinates(this.pointer);
			
			// Taps on the panel or its button pass through; anywhere else dismisses the popup.
			if (game.settings.button.hit(this.pointer.x, this.pointer.y, false) != null)
				return false;

			game.settings.dismissPopup();
			return true;
		}
		
		return false;
	}
}
