package app.ui;

import app.game.GameScreen;

import java.util.Objects;

public class BitGrid {

  private int width;
  private int height;

  /**
   * One entry per x, each holding a flag for every y.
   */
  private Q.c_2<Q.g_2> rows = new Q.c_2<>();
  private GameScreen context;

  public BitGrid(GameScreen context) {
    this.context = context;
  }

  /**
   * Only the current width by height area is reset.
   */
  public void clear() {
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        rows.h(x).e(y, false);
      }
    }
  }

  public boolean get(int x, int y) {
    Objects.requireNonNull(context);
    return this.rows.h(x).c(y);
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void set(int x, int y, boolean state) {
    Objects.requireNonNull(context);
    this.rows.h(x).e(y, state);
  }

  public void resize(int width, int height) {
    this.width = width;
    this.height = height;

    // width
    int r = width - this.rows.b;
    if (r > 0) {
      for (int i = 0; i < r; i++) {
        this.rows.a(new Q.g_2());
      }
    }
    for (int x = 0; x < width; x++) {
      Q.g_2 row = this.rows.h(x);
      r = height - row.b;
      if (r > 0) {
        for (int i = 0; i < r; i++) {
          // Newly added cells start false.
          row.a(false);
        }
      }
    }
  }
}
