package app.game;

import app.events.ScreenListener;

public class GameStateTracker {
  private Game game;
  private Game.GameState lastState = null;

  public GameStateTracker(Game game) {
    this.game = game;
  }

  /**
   * The first call only records the current state, so the state at startup never counts as a
   * transition.
   */
  public void trackStateChange(float deltaTime) {
    // Tracks transitions into and out of INGAME_PLAYING
    if (lastState == null) {
      lastState = game.currentState;
      return;
    }

    if (lastState != game.currentState) {
      if (lastState == Game.GameState.INGAME_PLAYING) {
        // Left INGAME_PLAYING state
        ScreenListener listener = game.screenListener;
      } else if (lastState != Game.GameState.INGAME_PLAYING && game.currentState == Game.GameState.INGAME_PLAYING) {
        // Entered INGAME_PLAYING state
        ScreenListener listener = game.screenListener;
      }
      // This is stored after the checks, so each change is handled once and the next call compares
      // against the new state.
      lastState = game.currentState;
    }
  }
}
