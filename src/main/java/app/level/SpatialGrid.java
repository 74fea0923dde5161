/*
 * Groups rockets by the grid cells their hit boxes overlap, so a rectangle query only visits
 * rockets in nearby cells. init builds a 20 by 10 grid spanning 4000 units across and the world
 * height. insert adds a rocket to every overlapped cell, query gathers each distinct rocket from
 * the cells a box touches, and clear empties all cells.
 */
package app.level;

import app.game.GameScreen;
import app.hazard.Rocket;
import app.ui.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

/**
 * Spatial hash grid for rocket broad-phase queries.
 *
 * Splits world space into cells and supports insert/clear/query for AABBs.
 */

public class SpatialGrid {
    private int columnCount;
    private int rowCount;
    private float cellWidth;
    private float cellHeight;
    private Array<Rocket>[][] cells;
    private Array<Rocket> queryResults;
    private IntSet seenHashes;
    private IntSet visitedCells;
    private GameScreen game;

    public SpatialGrid(GameScreen game) {
        this.game = game;
    }

    /**
     * Needs init() first; cells is null until then.
     */
    public void clear() {
        for(int i = 0; i < this.cells.length; ++i) {
            for(int j = 0; j < this.cells[0].length; ++j) {
                this.cells[i][j].clear();
            }
        }

    }

    public void init() {
        this.columnCount = 20;
        this.rowCount = 10;
        // 4000 / 20 gives cells 200 units wide.
        this.cellWidth = 4000.0F / this.columnCount;
        this.cellHeight = this.game.worldHeight / this.rowCount;
        this.cells = new Array[this.columnCount][this.rowCount];

        for(int x = 0; x < this.cells.length; ++x) {
            for(int y = 0; y < this.cells[0].length; ++y) {
                this.cells[x][y] = new Array(128);
            }
        }

        this.queryResults = new Array(128);
        this.seenHashes = new IntSet(128);
        this.visitedCells = new IntSet();
    }

    public void insert(Rocket r, Rectangle hitbox) {
        this.visitedCells.clear();
        // Truncating both edges covers every touched cell: x 150 with width 100 spans columns 0
        // and 1.
        int minX = (int)(hitbox.x / this.cellWidth);
        int maxX = (int)((hitbox.x + hitbox.width) / this.cellWidth);
        int minY = (int)(hitbox.y / this.cellHeight);
        int maxY = (int)((hitbox.y + hitbox.height) / this.cellHeight);

        // Nothing checks for rockets already present, so clear must run before rockets are
        // inserted again, or they appear twice in a cell.
        for(int y = minY; y <= maxY; ++y) {
            for(int x = minX; x <= maxX; ++x) {
                int cellCode = this.columnCount * y + x;
                // Only add once per cell for this hitbox
                if (this.visitedCells.add(cellCode)) {
                    int wrappedX = MathUtils.wrapIndex(x, this.columnCount);
                    int wrappedY = MathUtils.wrapIndex(y, this.rowCount);
                    this.cells[wrappedX][wrappedY].add(r);
                }
            }
        }

    }

    /**
     * The same queryResults array is returned on every call, so a caller must finish with it
     * before querying again.
     */
    public Array<Rocket> query(Rectangle querBox) {
        this.queryResults.clear();
        this.seenHashes.clear();
        int maxX = (int)((querBox.x + querBox.width) / this.cellWidth);
        int minY = (int)(querBox.y / this.cellHeight);
        int maxY = (int)((querBox.y + querBox.height) / this.cellHeight);

        for(int x = (int)(querBox.x / this.cellWidth); x <= maxX; ++x) {
            for(int y = minY; y <= maxY; ++y) {
                int wrappedX = MathUtils.wrapIndex(x, this.columnCount);
                int wrappedY = MathUtils.wrapIndex(y, this.rowCount);

                for(int i = 0; i < this.cells[wrappedX][wrappedY].size; ++i) {
                    Rocket r = (Rocket)this.cells[wrappedX][wrappedY].get(i);
                    int h = r.hashCode();
                    // A rocket found in several cells is added once, recognised by its hashCode.
                    if (this.seenHashes.add(h)) {
                        this.queryResults.add(r);
                    }
                }
            }
        }

        return this.queryResults;
    }
}
