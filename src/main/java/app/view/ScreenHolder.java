/*
 * Holds a reference to the game screen and has no behavior of its own.
 */
package app.view;

import app.game.GameScreen;

public class ScreenHolder {
    private GameScreen game;

    public ScreenHolder(GameScreen game) {
        this.game = game;
    }
}
