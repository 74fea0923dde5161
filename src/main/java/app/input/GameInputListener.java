package app.input;

import app.game.GameScreen;
import app.game.GameScreen.GameMode;
import app.game.GameScreen.GameState;

import random.GridCell;

import core.Canvas;

public class GameInputListener extends Canvas {
    private GridCell pointer = new GridCell();
    private GameScreen game;
    
    public GameInputListener(GameScreen arg) {
        this.game = arg;
    }
    
    @Override
    public boolean keyDown(int keycode) {
        // While a level tutorial is active, start input is ignored in INIT.
        boolean tutorial = game.mode == GameMode.LEVEL && game.tutorial.isActive();
        
        // 22 = right, 21 = left, 19 = up, 20 = down, 62 = space
        if (game.isWebGl() ? (keycode == 22 || keycode == 21 || keycode == 19 || keycode == 20 || keycode == 62) : keycode == 22) {
            if (game.state == GameState.INIT) {
                if (game.mode == GameMode.LEVEL) {
                    if (!tutorial) {
                        // Until the level has loaded, start input only hides the touch controls
                        // and does not start play.
                        if (!game.levelLoader.isReady()) {
                            game.touchControls.setVisible(false);
                            return false;
                        }

                        game.state = GameState.INGAME_PLAYING;
                        game.running = true;
                        return false;
                    }
                } else {
                    // Outside level mode, play starts only when reviveGate is both ready and
                    // available.
                    if (game.reviveGate.isReady() && game.reviveGate.isAvailable()) {
                        game.state = GameState.INGAME_PLAYING;
                        game.running = true;
                        return false;
                    }
                }
            } else if (game.state == GameState.INGAME_PLAYING) {
                // While already playing, this only sets running again.
                game.running = true;
            } else if (game.state == GameState.OFFER_REVIVE) {
                game.reviveOffer.open();
            }
        }
        
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointerIndex, int button) {
        pointer.set(screenX, screenY, 0);
        // Converts to world units before the margin checks below.
        game.camera.unproject(pointer);

        if(game.state == GameState.INIT) {
            // In INIT, taps within 100 units of any world edge are ignored.
            if(pointer.x > game.worldWidth - 100 || pointer.x < 100)
                return false;

            if(pointer.y > game.worldHeight - 100 || pointer.y < 100)
                return false;
        }
        
        boolean tutorial = game.mode == GameMode.LEVEL && game.tutorial.isActive();

        // Initial Game Tap (left button)
        if (button == 0) {
            if (game.state == GameState.INIT) {
                if (game.mode == GameMode.LEVEL) {
                    if (!tutorial) {
                        if (!game.levelLoader.isReady()) {
                            game.touchControls.setVisible(false);
                            return false;
                        }

                        game.state = GameState.INGAME_PLAYING;
                        game.running = true;
                    }
                } else {
                    if (game.reviveGate.isReady() && game.reviveGate.isAvailable()) {
                        game.state = GameState.INGAME_PLAYING;
                        game.running = true;
                    }
                }
            } else if (game.state == GameState.INGAME_PLAYING) {
                game.running = true;
            } else if (game.state == GameState.OFFER_REVIVE) {
                game.reviveOffer.open();
            }
        }

        return false;
    }
}
