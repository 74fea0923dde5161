/*
 * Handles keys and touch releases for the leaderboard name entry and for the settings popup,
 * including its delete-account popup. Back, Enter or Escape submits the leaderboard name or closes
 * a settings layer. A touch outside the relevant text field or button does the same, while touches
 * on those widgets return false so the stage can handle them. Returning true consumes the event.
 */
package app.input;

import app.game.GameScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Input;

public class MenuInputListener extends InputAdapter {
	private GameScreen game;
	private Vector2 pointer = new Vector2();
	
	public MenuInputListener(GameScreen arg) {
		this.game = arg;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Input.Keys.BACK || keycode == Input.Keys.ENTER || keycode == Input.Keys.ESCAPE) {
			if (game.leaderboardScreen.active) {
				game.leaderboardScreen.submitName();
				return true;
			}
			
			// While settings is open, a shown delete-account popup
			// is dismissed first; otherwise the settings popup is.
			if(game.settingsScreen.shown) {
				if(game.deleteAccountPopup.shown) {
					// Restores the back-key and stage processors, drops text focus and the
					// onscreen keyboard, then gives tap feedback; the settings popup is left as it
					// is.
					game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);	
					game.stage.unfocusAll();
					Gdx.input.setOnscreenKeyboardVisible(false);
					game.vibrator.vibrate(0);
					game.soundManager.play("tap1", true);
					return true;
				}
				
				game.settingsScreen.dismissPopup();
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (game.leaderboardScreen.active) {
			this.pointer.set(screenX, screenY);
			// Converts to the field's local coordinates so that hit can test whether the release
			// landed on the field.
			game.leaderboardScreen.nameField.screenToLocalCoordinates(this.pointer);
			
			if (game.leaderboardScreen.nameField.hit(this.pointer.x, this.pointer.y, false) != null)
				return false;

			game.leaderboardScreen.submitName();
			return true;
		}

		if(game.settingsScreen.shown) {
			if(game.deleteAccountPopup.shown) {
				// The screen position is kept because each conversion overwrites pointer, and it
				// is reset before the next widget is tested.
				float rx = screenX;
				float ry = screenY;
				
				this.pointer.set(rx, ry);
				game.deleteAccountPopup.confirmField.screenToLocalCoordinates(this.pointer);
				
				if (game.deleteAccountPopup.confirmField.hit(this.pointer.x, this.pointer.y, false) != null)
					return false;

				this.pointer.set(rx, ry);
				game.deleteAccountPopup.deleteButton.screenToLocalCoordinates(this.pointer);
				
				// The delete-account popup's button restores the back and mid layers but leaves the
				// menu open and the tap unconsumed.
				if(game.deleteAccountPopup.deleteButton.hit(this.pointer.x, this.pointer.y, false) != null) {
					game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);	
					return false;
				}

				// A release anywhere else in the delete-account popup gets the same handling as
				// the back key.
				game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);	
				game.vibrator.vibrate(0);
				game.stage.unfocusAll();
				Gdx.input.setOnscreenKeyboardVisible(false);
				game.soundManager.play("tap1", true);
				return true;
			}

			// With only settings open, taps on the code input or the recover button pass through,
			// and any other tap dismisses the popup.
			float rx = screenX;
			float ry = screenY;
			
			this.pointer.set(rx, ry);
			game.settingsScreen.codeInput.screenToLocalCoordinates(this.pointer);
			
			if (game.settingsScreen.codeInput.hit(this.pointer.x, this.pointer.y, false) != null)
				return false;

			this.pointer.set(rx, ry);
			game.settingsScreen.recoverButton.screenToLocalCoordinates(this.pointer);
			
			if (game.settingsScreen.recoverButton.hit(this.pointer.x, this.pointer.y, false) != null)
				return false;

			game.settingsScreen.dismissPopup();
			return true;
		}
		
		return false;
	}
}
