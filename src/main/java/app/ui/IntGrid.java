/*
 * Grid of ints stored as one IntArray per x column, indexed by y. It mirrors BitGrid, with 0 as
 * the empty value. get and set need a non-null GameScreen, and storage only grows on resize, so
 * shrinking keeps old cells and their values beyond the reported bounds.
 */
package app.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import app.game.GameScreen;

import java.util.Objects;

public class IntGrid {

  private int width;
  private int height;

  /**
   * Accessed as rows.get(x).get(y); each IntArray holds one column.
   */
  private Array<IntArray> rows = new Array<>();

  private GameScreen context;

  public IntGrid(GameScreen context) {
    this.context = context;
  }

  /**
   * Zeroes only cells inside the current width and height.
   */
  public void clear() {
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        rows.get(x).set(y, 0);
      }
    }
  }

  public int get(int x, int y) {
    Objects.requireNonNull(context);
    return this.rows.get(x).get(y);
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void set(int x, int y, int state) {
    Objects.requireNonNull(context);
    this.rows.get(x).set(y, state);
  }

  /**
   * Grows the number of columns to width, then pads each column with 0 up to height; cells that
   * already exist keep their values.
   */
  public void resize(int width, int height) {
    this.width = width;
    this.height = height;

    // width
    int r = width - this.rows.size;
    if (r > 0) {
      for (int i = 0; i < r; i++) {
        this.rows.add(new IntArray());
      }
    }
    for (int x = 0; x < width; x++) {
      IntArray row = this.rows.get(x);
      r = height - row.size;
      if (r > 0) {
        for (int i = 0; i < r; i++) {
          row.add(0);
        }
      }
    }
  }
}
