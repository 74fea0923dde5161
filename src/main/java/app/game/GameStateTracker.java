/*
 * Stores the last game.gameState seen and compares it with the current one on each
 * trackStateChange call, storing the new value only after a change.
 */
package app.game;

import app.events.ScreenListener;

public class GameStateTracker {
  private GameScreen game;
  private GameScreen.GameState lastState = null;

  public GameStateTracker(GameScreen game) {
    this.game = game;
  }

  public void trackStateChange(float deltaTime) {
    // Tracks transitions into and out of INGAME_PLAYING
    if (lastState == null) {
      // The first call only seeds lastState, so the starting state never counts as a change.
      lastState = game.gameState;
      return;
    }

    if (lastState != game.gameState) {
      if (lastState == GameScreen.GameState.INGAME_PLAYING) {
        // Left INGAME_PLAYING state
        ScreenListener listener = game.screenListener;
      } else if (lastState != GameScreen.GameState.INGAME_PLAYING && game.gameState == GameScreen.GameState.INGAME_PLAYING) {
        // Entered INGAME_PLAYING state
        ScreenListener listener = game.screenListener;
      }
      lastState = game.gameState;
    }
  }
}
