/*
 * Grid of booleans stored as one BooleanArray per x column, indexed by y. get and set need a
 * non-null GameScreen, and resize must be called before any access. Storage only ever grows:
 * shrinking keeps the extra columns and cells, with their values, outside the reported width and
 * height.
 */
package app.ui;

import app.game.GameScreen;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;

import java.util.Objects;

public class BitGrid {

  private int width;
  private int height;

  /**
   * Indexed as rows.get(x).get(y), so each entry is a column of height cells rather than a row.
   */
  private Array<BooleanArray> rows = new Array<>();
  private GameScreen context;

  public BitGrid(GameScreen context) {
    this.context = context;
  }

  /**
   * Resets only cells inside the current width and height; cells beyond a smaller size keep their
   * old values.
   */
  public void clear() {
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        rows.get(x).set(y, false);
      }
    }
  }

  public boolean get(int x, int y) {
    // Throws NullPointerException if the grid was built with a null screen, before any cell is
    // touched.
    Objects.requireNonNull(context);
    return this.rows.get(x).get(y);
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void set(int x, int y, boolean state) {
    Objects.requireNonNull(context);
    this.rows.get(x).set(y, state);
  }

  /**
   * Adds empty columns up to width, then pads each column with false up to height; for example,
   * going from 2x3 to 4x5 adds two columns and pads all four to five cells. Existing cells keep
   * their values.
   */
  public void resize(int width, int height) {
    this.width = width;
    this.height = height;

    // width
    int r = width - this.rows.size;
    if (r > 0) {
      for (int i = 0; i < r; i++) {
        this.rows.add(new BooleanArray());
      }
    }
    for (int x = 0; x < width; x++) {
      BooleanArray row = this.rows.get(x);
      r = height - row.size;
      if (r > 0) {
        for (int i = 0; i < r; i++) {
          row.add(false);
        }
      }
    }
  }
}
