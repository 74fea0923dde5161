package app.ui;

import Q.q_2;

import app.game.GameScreen;

import java.util.Objects;

public class IntGrid {

  private int width;
  private int height;

  /**
   * One entry per x, each holding a value for every y.
   */
  private Q.c_2<q_2> rows = new Q.c_2<>();

  private GameScreen context;

  public IntGrid(GameScreen context) {
    this.context = context;
  }

  /**
   * Only the current width by height area is reset to 0.
   */
  public void clear() {
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        rows.h(x).n(y, 0);
      }
    }
  }

  public int get(int x, int y) {
    Objects.requireNonNull(context);
    return this.rows.h(x).h(y);
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void set(int x, int y, int state) {
    Objects.requireNonNull(context);
    this.rows.h(x).n(y, state);
  }

  public void resize(int width, int height) {
    this.width = width;
    this.height = height;

    // width
    int r = width - this.rows.b;
    if (r > 0) {
      for (int i = 0; i < r; i++) {
        this.rows.a(new q_2());
      }
    }
    for (int x = 0; x < width; x++) {
      q_2 row = this.rows.h(x);
      r = height - row.b;
      if (r > 0) {
        for (int i = 0; i < r; i++) {
          // Newly added cells start at 0.
          row.a(0);
        }
      }
    }
  }
}
