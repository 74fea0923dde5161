/*
 * Starts and continues play from a key press or from the release of a left-button touch, using the
 * same state logic in both handlers. Before play, level mode starts once the level is ready and no
 * tutorial is active; other modes wait until the versus match is ready and its time is up. During
 * play each input sets running, and during a revive offer it opens the offer. Both handlers always
 * return false, which leaves the event for later processors.
 */
package app.input;

import app.game.GameScreen;
import app.game.GameScreen.GameMode;
import app.game.GameScreen.GameState;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Input;

public class GameInputListener extends InputAdapter {
    private Vector3 pointer = new Vector3();
    private GameScreen game;
    
    public GameInputListener(GameScreen arg) {
        this.game = arg;
    }
    
    @Override
    public boolean keyDown(int keycode) {
        // While a tutorial is active, input cannot start a level.
        boolean tutorial = game.mode == GameMode.LEVEL && game.tutorialOverlay.isActive();
        
        // On WebGL any arrow key or Space counts; on other platforms only the right arrow does.
        if (game.isWebGl() ? (keycode == Input.Keys.DPAD_RIGHT || keycode == Input.Keys.DPAD_LEFT || keycode == Input.Keys.DPAD_UP || keycode == Input.Keys.DPAD_DOWN || keycode == Input.Keys.SPACE) : keycode == Input.Keys.DPAD_RIGHT) {
            if (game.gameState == GameState.INIT) {
                if (game.mode == GameMode.LEVEL) {
                    if (!tutorial) {
                        // A level that isn't ready hides the input layout and stays in INIT, so a
                        // later press tries again.
                        if (!game.activeLevel.ready) {
                            game.inputLayout.setVisible(false);
                            return false;
                        }

                        game.gameState = GameState.INGAME_PLAYING;
                        game.running = true;
                        return false;
                    }
                } else {
                    // Outside level mode, play starts only when the versus match is ready and its
                    // start countdown is up.
                    if (game.versusMatch.isReady() && game.versusMatch.isTimeUp()) {
                        game.gameState = GameState.INGAME_PLAYING;
                        game.running = true;
                        return false;
                    }
                }
            } else if (game.gameState == GameState.INGAME_PLAYING) {
                // Each press during play sets running again; this listener never clears it.
                game.running = true;
            } else if (game.gameState == GameState.OFFER_REVIVE) {
                game.reviveOffer.open();
            }
        }
        
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointerIndex, int button) {
        pointer.set(screenX, screenY, 0);
        // Converts to screen units of the world's size (the viewport's fixed camera) before the margin checks below.
        game.viewport.getCamera().unproject(pointer);

        // Before play, taps within 100 units of any edge are ignored. For example, with worldWidth
        // 1280 only x from 100 to 1180 gets through.
        if(game.gameState == GameState.INIT) {
            if(pointer.x > game.worldWidth - 100 || pointer.x < 100)
                return false;

            if(pointer.y > game.worldHeight - 100 || pointer.y < 100)
                return false;
        }
        
        boolean tutorial = game.mode == GameMode.LEVEL && game.tutorialOverlay.isActive();

        // Initial Game Tap (left button)
        if (button == Input.Buttons.LEFT) {
            if (game.gameState == GameState.INIT) {
                if (game.mode == GameMode.LEVEL) {
                    if (!tutorial) {
                        if (!game.activeLevel.ready) {
                            game.inputLayout.setVisible(false);
                            return false;
                        }

                        game.gameState = GameState.INGAME_PLAYING;
                        game.running = true;
                    }
                } else {
                    if (game.versusMatch.isReady() && game.versusMatch.isTimeUp()) {
                        game.gameState = GameState.INGAME_PLAYING;
                        game.running = true;
                    }
                }
            } else if (game.gameState == GameState.INGAME_PLAYING) {
                game.running = true;
            } else if (game.gameState == GameState.OFFER_REVIVE) {
                game.reviveOffer.open();
            }
        }

        return false;
    }
}
