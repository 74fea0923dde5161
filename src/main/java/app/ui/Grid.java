/*
 * Fixed-size grid of objects stored row-major in one flat Array, so cell (x, y) sits at index x +
 * y * width. resize must run before any access; it empties the grid and fills it with nulls. get
 * and set need a non-null GameScreen.
 */
package app.ui;

import app.game.GameScreen;
import com.badlogic.gdx.utils.Array;

import java.util.Objects;

public class Grid<E> {

  private int width;
  private int height;

  private Array<E> cells = new Array<>();

  private GameScreen context;

  public Grid(GameScreen context) {
    this.context = context;
  }

  public E get(int x, int y) {
    Objects.requireNonNull(context);
    // Row-major index: with width 4, cell (1, 2) is index 1 + 2 * 4 = 9.
    int k = x + y * width;
    return this.cells.get(k);
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void set(int x, int y, E state) {
    Objects.requireNonNull(context);
    int k = x + y * width;
    cells.set(k, state);
  }

  public void resize(int width, int height) {
    this.width = width;
    this.height = height;
    int row = width * height;
    // Every resize discards all contents, even when the size is unchanged; afterwards every cell
    // is null.
    this.cells.clear();
    for (int i = 0; i < row; i++) {
      this.cells.add(null);
    }
  }
}
