/*
 * Keeps a map of named long counters and a GameScreen. begin and end take a field name, but they
 * only check that the screen is non-null and throw NullPointerException if it is not.
 */
package app.ui;

import com.badlogic.gdx.utils.ObjectMap;

import app.game.GameScreen;

import java.util.Objects;

public class CounterTable {

  private ObjectMap<String, Long> counters = new ObjectMap<>();
  private GameScreen context;

  public CounterTable(GameScreen context) {
    this.context = context;
  }

  public void begin(String field) {
    Objects.requireNonNull(context);
  }

  public void end(String field) {
    Objects.requireNonNull(context);
  }
}
