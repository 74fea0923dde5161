package app.ui;

import Q.F_2;

import app.game.GameScreen;

import java.util.Objects;

public class CounterTable {

  private F_2<String, Long> counters = new F_2<>();
  private GameScreen context;

  public CounterTable(GameScreen context) {
    this.context = context;
  }

  /**
   * Both methods throw NullPointerException when context is null and leave counters unchanged.
   */
  public void increment(String field) {
    Objects.requireNonNull(context);
  }

  public void decrement(String field) {
    Objects.requireNonNull(context);
  }
}
