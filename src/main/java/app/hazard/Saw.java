/*
 * A saw hazard that moves back and forth along a straight track between two solid cells of the
 * level grid, either up and down a column or along a row. place finds the track by scanning the
 * solid grid outward from a candidate cell, and for vertical tracks it may make edge cells solid
 * for a while. tryPlace then searches for a starting phase whose simulated motion keeps the saw
 * clear of the path points, and on success place records the saw in the generator's lookup sets.
 * During play, advance maps pathPos within one cycle to a position and a spin, interpolate blends
 * the last two states for draw, and awardScore adds proximity points.
 */
package app.hazard;

import app.game.GameScreen;
import app.game.GameScreen.GameState;
import app.level.LevelGenerator;
import app.level.ObstaclePlanner.Candidate;
import app.ui.MathUtils;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Rectangle;

public class Saw {
	/**
	 * Attempt counter for tryPlace. Because it is static, every saw shares it; place resets it at
	 * the start and again just before the phase search.
	 */
	private static int placeCount;

	private GameScreen level;
	public LevelGenerator field;
    private SawSpawner manager;

    public int searchCost;

	public float startX, startY;
	public float endX, endY;

	public float prevX;
	public float prevY;
	public float posX;
	public float posY;
	private boolean vertical;
	public float prevSpin;
	public float spin;
	/**
	 * Length of one full back-and-forth cycle in pathPos units: 10 by default, or 5 for the faster
	 * kind. At 0.01 per tick, 10 gives 1000 ticks per round trip and 5 gives 500.
	 */
	public float cellSize;

	private AtlasRegion sprite;
	private boolean enlarged;
	private float pathLength;

	private float speedScale;
	public float pathPos;
	/**
	 * The pathPos at which the saw starts; tryPlace keeps shifting it until the simulated run is
	 * clear.
	 */
	private float phase;
	private float drawX;
	private float drawY;
	private float drawAngle;
	private boolean hitPending;
	/**
	 * Collision radius: 42, or 42 × 1.4 = 58.8 with the enlarged sprites.
	 */
	private float extent;

	private float initialAngle;

	/**
	 * Undoes the temporary wall cells that place recorded in the spawner's pathPoints. Each point
	 * goes back to the pool and its solid grid cell is set back to 0, so a rejected vertical
	 * placement leaves no added walls.
	 */
	private void clearPath () {
		for (var pt : manager.pathPoints) {
			field.rectPool.free(pt);
			field.solidGrid.set((int) pt.x, (int) pt.y, 0);
		}
		manager.pathPoints.clear();
	}

	/**
	 * Increments the roof grid count of the cells along this saw's track.
	 */
	public void markCells () {
		// Cells are 49.090908 units wide. The half-cell offsets step inside both wall cells so
		// only the open cells between them are counted, and each index is clamped to the roof
		// grid. Example: leftCol 2 and rightCol 6 give startX 147.27 and endX 294.55, so columns 3
		// to 5 are marked.
		if (vertical) {
			int col = Math.min(Math.max((int) ((startX) / 49.090908f), 0), field.roofGrid.getWidth() - 1);
			int startRow = Math.min(Math.max((int) ((endY + 24.545454f) / 49.090908f), 0), field.roofGrid.getHeight() - 1);
			int endRow = Math.min(Math.max((int) ((startY - 24.545454f) / 49.090908f), 0), field.roofGrid.getHeight() - 1);
			for (int r = startRow; r <= endRow; r++) {
				field.roofGrid.set(col, r, field.roofGrid.get(col, r) + 1);
			}
		} else {
			int startCol = Math.min(Math.max((int) ((startX + 24.545454f) / 49.090908f), 0), field.roofGrid.getWidth() - 1);
			int endCol = Math.min(Math.max((int) ((endX - 24.545454f) / 49.090908f), 0), field.roofGrid.getWidth() - 1);
			int row = Math.min(Math.max((int) (startY / 49.090908f), 0), field.roofGrid.getHeight() - 1);
			for (int c = startCol; c <= endCol; c++) {
				field.roofGrid.set(c, row, field.roofGrid.get(c, row) + 1);
			}
		}
	}

	public boolean collidesWith (Circle body, float padding) {
		// Reuses the generator's shared padding circle, placed at the saw's current position with
		// radius extent plus padding.
		field.padding.set(posX, posY, extent + padding);
		if (field.padding.overlaps(body))
			return true;
		return false;
	}

	private int gridKeyX (Candidate slot) {
		// Combines the column with the cycle length so saws of different speeds in one column get
		// separate keys; column 12 with cellSize 10 gives 1000012.
		return (int) (slot.column + cellSize * 100000);
	}

	private int gridKeyY (Candidate slot) {
		// The same combination for rows, used as the key for horizontal saws that share a row.
		return (int) (slot.row + cellSize * 100000);
	}

	/**
	 * Searches for a path phase at which this saw clears every path point.
	 *
	 * @return if a clear phase was found within the attempt limit
	 */
	private boolean tryPlace (boolean extended, Candidate slot) {
		// Each attempt moves the phase forward by one fifteenth of a cycle and wraps it back below
		// cellSize; with cellSize 10 the step is about 0.667.
		phase += cellSize / 15.0f;
		if (phase >= cellSize) {
			phase -= cellSize;
		}

		// A saw that shares a column key with an already placed saw gets the shorter limit of 7
		// attempts.
		int maxAttempts = extended ? 7 : 15;
		// For rows, a phase is rejected when its wrapped distance around the cycle from another
		// saw on the same row key is less than 80 world units of travel. Example: a 490.9 unit
		// track with cellSize 10 has speedScale 98.18, so phases closer than about 0.815 are
		// retried.
		if (!vertical) {
			var list = field.layerBlocks.get(gridKeyY(slot));
			if (list != null) {
				for (Saw other : list) {
					float diff = MathUtils.wrapDistance(other.phase, this.phase, cellSize);
					if (diff < 80.0f / speedScale / 1.0f) {
						placeCount++;
						if (placeCount < maxAttempts) {
							return tryPlace(extended, slot);
						} else
							return false;
					}
				}
			}
		}

		// Restarts at the candidate phase, then moves one tick per path point. At each point the
		// player is asked whether that point hits the saw, with 0.9 × target height as the
		// tolerance, so the k-th tick is checked against the k-th point.
		setPathOffset(0);

		boolean clear = true;
		for (var pt : field.geoPoints) {
		    searchCost ++;

			advance(0.01f);
			if (level.player.collidesWith(pt, this, level.levelConfig.targetHeight * 0.9f)) {
				clear = false;
				break;
			}
		}

		// The counter grows on every pass, which bounds the recursion by maxAttempts; a clear run
		// is still accepted when the limit has just been reached.
		placeCount++;
		if (placeCount >= maxAttempts && !clear) {
			return false;
		}

		if (!clear) {
			return tryPlace(extended, slot);
		}

		// Leaves the saw at its accepted starting phase.
		setPathOffset(0);
		return true;
	}

    /**
     * Creates saw from candidate position.
     * @param level gamescreen
     * @param mgr saw spawner
     * @param slot candidate position
     * @param lg level
     * @param vertical if is vertical
     * @param lowOdds whether the alternate saw textures are used
     * @return if saw could be created
     */
	public boolean place (GameScreen level, SawSpawner mgr, Candidate slot, LevelGenerator lg, boolean vertical,
						  boolean lowOdds) {
	    this.level = level;
	    this.field = lg;
	    this.manager = mgr;

		boolean reuseSpot = false;
		this.searchCost = 0;

		this.extent = 42;
		this.placeCount = 0;
		this.pathPos = 0;
		this.cellSize = 10;

		this.vertical = vertical;

		initialAngle = level.rng.level.range(0, 360);

		enlarged = false;

		if (vertical) {
			if (lg.sceneCells.contains(slot.column)) {
				return false;
			}
			int col = slot.column;

			// ceiling wall
			int ceilY = slot.row;
			// Stops at the first solid cell above the slot, or at the grid height when the column
			// has none.
			while (lg.solidGrid.getHeight() != ++ceilY) {
				if (lg.solidGrid.get(col, ceilY) > 0) {
					break;
				}
			}
			// no wall found: close the top row and wrap to the bottom row
			if (lg.solidGrid.getHeight() == ceilY) {
				// The top and bottom cells are made solid only when neither is geometry, and each
				// cell changed is recorded in pathPoints so clearPath can restore it; otherwise
				// the column is rejected.
				ceilY--;
				if (!lg.geoGrid.get(col, ceilY) && !lg.geoGrid.get(col, 0)) {
					lg.solidGrid.set(col, ceilY, 1);

					Vector3 p = lg.rectPool.obtain();
					p.x = col;
					p.y = ceilY;
					mgr.pathPoints.add(p);

					if (lg.solidGrid.get(col, 0) == 0) {
						lg.solidGrid.set(col, 0, 1);

						Vector3 g = lg.rectPool.obtain();
						g.x = col;
						g.y = 0;
						mgr.pathPoints.add(g);
					}
				} else {
					clearPath();
					return false;
				}
			}

			// floor wall
			int floorY = slot.row;
			while (-1 != --floorY) {
				if (lg.solidGrid.get(col, floorY) > 0) {
					break;
				}
			}

			// no wall found: close the bottom row and wrap to the top row
			if (-1 == floorY) {
				// Works like the ceiling case, with the bottom and top cells swapped.
				floorY++;
				if (!lg.geoGrid.get(col, floorY) && !lg.geoGrid.get(col, lg.solidGrid.getHeight() - 1)) {
					lg.solidGrid.set(col, floorY, 1);

					Vector3 p = lg.rectPool.obtain();
					p.x = col;
					p.y = floorY;
					mgr.pathPoints.add(p);

					if (lg.solidGrid.get(col, lg.solidGrid.getHeight() - 1) == 0) {
						lg.solidGrid.set(col, lg.solidGrid.getHeight() - 1, 1);

						Vector3 g = lg.rectPool.obtain();
						g.x = col;
						g.y = lg.solidGrid.getHeight() - 1;
						mgr.pathPoints.add(g);
					}
				} else {
					clearPath();
					return false;
				}
			}

			// The track runs down the column centre between the inner edges of the two walls.
			// startY is the bottom edge of the ceiling cell and endY is the top edge of the floor
			// cell, so startY lies above endY; for example, ceilY 10 and floorY 2 give 490.9 and
			// 147.3.
			startX = (col + 0.5f) * 49.090908f;
			startY = (ceilY) * 49.090908f;

			endX = (col + 0.5f) * 49.090908f;
			endY = (floorY + 1) * 49.090908f;

			hitPending = false;
		} else {
			int row = slot.row;
			int col = slot.column;

			int leftCol = col;
			while (--leftCol >= 0) {
				if (lg.solidGrid.get(leftCol, row) > 0) {
					break;
				}
			}
			// Horizontal tracks need a real wall on both sides. Nothing is wrapped or recorded
			// here, so a plain return is enough.
			if (leftCol < 0)
				return false;
			int rightCol = col;
			while (lg.solidGrid.getWidth() > ++rightCol) {
				if (lg.solidGrid.get(rightCol, row) > 0) {
					break;
				}
			}
			if (lg.solidGrid.getWidth() <= rightCol)
				return false;
			// startX is the right edge of the left wall and endX is the left edge of the right
			// wall, both at the row centre.
			startX = (leftCol + 1) * 49.090908f;
			startY = (row + 0.5f) * 49.090908f;

			endX = (rightCol) * 49.090908f;
			endY = (row + 0.5f) * 49.090908f;

			hitPending = false;
		}

		pathLength = MathUtils.distance(startX, startY, endX, endY);

		// A track no longer than the world height may become the faster kind, which halves the
		// cycle to 5.
		if (pathLength <= level.worldHeight
				&& level.rng.level.chance(level.settings.bigSawOdds)) {
			cellSize = 5;
		}

		// wallCells gets a key when a second vertical saw is registered with it (see below); a key
		// found there is refused.
		if (vertical && field.wallCells.contains(gridKeyX(slot))) {
			clearPath();
			return false;
		}

		// lowOdds picks the vertical textures by cycle length. Otherwise, the bigSaws setting
		// picks enlarged textures and scales the collision radius by 1.4.
		if (lowOdds) {
			if (cellSize == 10.0f) {
				sprite = level.spriteLibrary.verticalLarge;
			} else {
				sprite = level.spriteLibrary.verticalSmall;
			}
		} else {
			if (cellSize == 10.0f) {
				if (level.settings.bigSaws) {
					sprite = level.spriteLibrary.enlargedLarge;
					extent *= 1.4f;
					enlarged = true;
				} else {
					sprite = level.spriteLibrary.large;
				}
			} else {
				if (level.settings.bigSaws) {
					sprite = level.spriteLibrary.enlargedSmall;
					extent *= 1.4f;
					enlarged = true;
				} else {
					sprite = level.spriteLibrary.small;
				}
			}
		}

		// Half a cycle covers the track once, so this is world units per pathPos unit.
		speedScale = pathLength / (cellSize / 2);
		placeCount = 0;
		phase = level.rng.level.range(0, cellSize);
		// A second vertical saw on the same key starts a quarter to three quarters of a half cycle
		// after the first; with cellSize 10 the offset is between 1.25 and 3.75.
		if (vertical && field.staticBlocks.containsKey(gridKeyX(slot))) {
			reuseSpot = true;
			Saw s = field.staticBlocks.get(gridKeyX(slot));
			phase = s.phase + level.rng.level.range(0.25f * cellSize * 0.5f, 0.75f * cellSize * 0.5f);
		}

		boolean result = tryPlace(reuseSpot, slot);

		if (!result) {
			clearPath();
		} else {
			// On success the walls stay solid. Only the pooled Vector3 objects are released,
			// which leaves pathPoints empty for the next placement.
			for (var pt : mgr.pathPoints) {
				field.rectPool.free(pt);
			}
			mgr.pathPoints.clear();
		}

		// The first vertical saw for a key is stored in staticBlocks and the second marks the key
		// in wallCells. Horizontal saws join the list for their row key, which tryPlace reads when
		// spacing phases.
		if (result) {
			if (vertical) {
				if (lg.staticBlocks.containsKey(gridKeyX(slot))) {
					lg.wallCells.add(gridKeyX(slot));
				} else {
					lg.staticBlocks.put(gridKeyX(slot), this);
				}
				lg.trailCells.add(slot.column);
				// Cells are encoded as column × 10000 + row. For vertical saws the two cells
				// recorded are the ceiling wall cell and the floor wall cell.
				int sx = (int) (startX / 49.090908f) * 10000 + (int) ((startY + 24.545454f) / 49.090908f);
				lg.obstacleCells.add(sx);

				int ex = (int) (endX / 49.090908f) * 10000 + (int) ((endY - 24.545454f) / 49.090908f);
				lg.obstacleCells.add(ex);
			} else {
				// For horizontal saws the two cells recorded are the left wall cell and the right
				// wall cell.
				int sx = (int) ((startX - 24.545454f) / 49.090908f) * 10000 + (int) ((startY) / 49.090908f);
				lg.obstacleCells.add(sx);

				int ex = (int) ((endX + 24.545454f) / 49.090908f) * 10000 + (int) ((endY) / 49.090908f);
				lg.obstacleCells.add(ex);

				var list = lg.layerBlocks.get(gridKeyY(slot));
				if (list == null) {
					list = lg.blockListPool.obtain();
					lg.layerBlocks.put(gridKeyY(slot), list);
				}

				list.add(this);
			}
		}

		return result;
	}

	public void interpolate (float alpha) {
		// A linear blend: alpha 0 gives the previous tick and alpha 1 gives the current one.
		drawX = posX * alpha + prevX * (1 - alpha);
		drawY = posY * alpha + prevY * (1 - alpha);
		drawAngle = spin * alpha + prevSpin * (1 - alpha);
	}

	public void draw (Rectangle bounds) {
		int r = 12;
		// The draw radius is extent + 10, for example 52 for a normal saw. The sprite is drawn as
		// a square centred on the interpolated position, shifted by the level scroll.
		float radius = extent + r - 6.0f + 4;
		float scrollX = field.scrollX;
        level.ghoulRenderer.drawScaled(sprite, (drawX) - radius + scrollX, (drawY) - radius, radius * 2, radius * 2, 0.5f, 0.5f,
			drawAngle, bounds);
	}

	public void setPathOffset (int offset) {
		// offset counts ticks of 0.01 past the chosen phase; advance(0) then only wraps pathPos
		// and recomputes position and spin.
		pathPos = phase + offset * 0.01f;
		advance(0);
	}

	public void advance (float dt) {
		// pathPos wraps within the cycle. The first half moves the saw from start to end and the
		// second half moves it back, while spin makes ten turns per cycle. Example: cellSize 10
		// and pathPos 2.5 put the saw halfway along the track with spin 900.
		pathPos = MathUtils.floatMod(pathPos + dt, cellSize);
		if (enlarged) {
			spin = pathPos / cellSize * 3600;
		} else {
			spin = pathPos / cellSize * 3600;
		}
		if (pathPos < cellSize / 2) {
			posX = startX + (endX - startX) * (pathPos / (cellSize / 2));
			posY = startY - (startY - endY) * (pathPos / (cellSize / 2));
		} else {
			posX = endX - (endX - startX) * ((pathPos - cellSize / 2) / (cellSize / 2));
			posY = endY + (startY - endY) * ((pathPos - cellSize / 2) / (cellSize / 2));
		}
	}

	public void awardScore () {
		// Distance is measured from the saw's scrolled position to the replay goose during replays
		// and to the player goose otherwise. Under 200 units scores 10 and under 500 scores 5. The
		// 1-point band ends at 1000 when the saw lies left of the goose, and at 1500 otherwise.
		float hint = 0;
		boolean drifting = false;
		if (level.gameState == GameState.REPLAY) {
			hint = MathUtils.distance(posX + field.scrollX, posY, level.replayGoose.renderX, level.replayGoose.renderY);
			drifting = !(posX + field.scrollX >= level.replayGoose.renderX);
		} else {
			hint = MathUtils.distance(posX + field.scrollX, posY, level.playerGoose.renderX, level.playerGoose.renderY);
			drifting = !(posX + field.scrollX >= level.playerGoose.renderX);
		}

		if (drifting) {
			if (hint < 200) {
				level.stats.proximityPoints += 10;
			} else if (hint < 500) {
				level.stats.proximityPoints += 5;
			} else if (hint < 1000) {
				level.stats.proximityPoints += 1;
			}
		} else {
			if (hint < 200) {
				level.stats.proximityPoints += 10;
			} else if (hint < 500) {
				level.stats.proximityPoints += 5;
			} else if (hint < 1500) {
				level.stats.proximityPoints += 1;
			}
		}
	}

}
