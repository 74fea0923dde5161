/*
 * Owns the pooled saws of a level. placeSaws turns obstacle planner candidates into placed saws
 * until a density budget is used up, and the other methods move, interpolate, draw and score the
 * placed saws together. pathPoints is scratch state shared with Saw.place, which fills it with
 * temporary wall cells and empties it before returning. step, setProgress and addProgress all move
 * saws in ticks of 0.01 pathPos.
 */
package app.hazard;

import app.game.GameScreen;
import app.game.GameScreen.GameState;
import app.level.LevelGenerator;
import app.level.ObstaclePlanner;
import app.level.ObstaclePlanner.Candidate;
import app.level.ObstaclePlanner.ObstaclePattern;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class SawSpawner {
	public Array<Saw> saws = new Array<Saw>();
	private Pool<Saw> sawPool = new Pool<Saw>() {
		@Override
		protected Saw newObject () {
			return new Saw();
		}
	};

	public Array<Vector3> pathPoints = new Array<Vector3>();
	private Array<Candidate> islandLocations = new Array<ObstaclePlanner.Candidate>();
	/**
	 * Cleared when a call goes over its search budget, so the next call keeps the leftover
	 * candidates instead of fetching new ones.
	 */
	public boolean canPlace = true;

	private GameScreen level;
	private LevelGenerator board;

	public SawSpawner (GameScreen level, LevelGenerator board, int initialMem) {
		this.level = level;
		this.board = board;
		sawPool.fill(initialMem);
	}

	public void reset () {
		// tickCounter keeps the largest saw count seen, recorded before the saws go back to the
		// pool.
		if (saws.size > level.tickCounter)
			level.tickCounter = saws.size;
		for (Saw s : saws) {
			sawPool.free(s);
		}
		saws.clear();
	}

	public void animate (float alpha) {
		for (Saw s : saws) {
			s.interpolate(alpha);
		}
	}

	public float placeSaws (float density, LevelGenerator lg, String source, int index, boolean always) {
		level.counterTable.begin("place saws");
		if (canPlace) {
			islandLocations.clear();
			islandLocations.addAll(lg.obstaclePlanner.getCandidates(ObstaclePattern.PEAK_MIDDLE, index));
		}
		canPlace = true;

		int searches = 0;
		boolean result = false;
		// Each candidate is removed from the list whether or not a saw fits on it.
		while (islandLocations.size != 0) {
			int amt = 1;
			boolean vertical = false;
			// Density charged for each placed saw: 0.6 for horizontal saws and 0.5 for vertical
			// ones.
			float sawScoop = 0.6f;
			if (source.equals("saw_up_down")) {
				vertical = true;
				sawScoop = 0.5f;
			}

			// No saws near start/finish
			Candidate slot = islandLocations.removeIndex(0);
			if (slot.xPos < 250 || slot.xPos > lg.levelLength - 250) {
				continue;
			}

			// no horizontal saws on the top or bottom edge rows
			if (!vertical) {
				if (slot.row <= 2 || slot.row >= lg.solidGrid.getHeight() - 3) {
					continue;
				}
			}

			if (vertical) {
				// A vertical candidate tries sawDoubles saws on the same slot, and each try adds
				// to searches.
				amt = level.settings.sawDoubles;
			}

			for (int i = 0; i < amt; i++) {
				Saw saw = sawPool.obtain();
				result = saw.place(level, this, slot, lg, vertical, always);
				searches += saw.searchCost;

				if (!result) {
					sawPool.free(saw);
				} else {
					saws.add(saw);
					lg.sawChains.markSpan(saw.startX, saw.startY, saw.endX, saw.endY);
					// Fast saws cost 1.5 times as much. The factor carries over to later saws on
					// the same candidate, so two fast vertical saws cost 0.75 and then 1.125.
					if (saw.cellSize == 5) {
						sawScoop *= 1.5f;
					}
					// Density is charged only while it is still positive; the loop stops once it
					// reaches zero, and the leftover value is returned.
					if (density > 0)
						density -= sawScoop;

					saw.markCells();
				}
			}

			if (density <= 0)
				break;
			if (islandLocations.size == 0) {
				break;
			}

			// searches adds up the path-point checks from every saw's phase search; past 4000 the
			// call stops.
			if (searches > 4000) {
				canPlace = false;
				break;
			}
		}
		level.counterTable.end("place saws");
		return density;
	}

	public void draw (Rectangle bounds) {
		for (var s : saws) {
			s.draw(bounds);
		}
	}

	public void setProgress (int displacement) {
		for (var s : saws) {
			s.setPathOffset(displacement);
		}
	}

	public void step (int totalSkipped, GameState gameState) {
		// Each listed state first copies position and spin into prev so interpolation starts from
		// there. Playing and replay then move one tick, and the skip states move totalSkipped
		// ticks forward or back. With totalSkipped 0, the skip states leave prev untouched.
		switch (gameState) {
		case INIT, TRANSITION_MODE, DEATH, DEATH_VERSUS_ROCKET, OFFER_REVIVE -> {
			for (var s : saws) {
				s.prevX = s.posX;
				s.prevY = s.posY;
				s.prevSpin = s.spin;
			}
		}
		case INGAME_PLAYING, REPLAY -> {
			for (var s : saws) {
				s.prevX = s.posX;
				s.prevY = s.posY;
				s.prevSpin = s.spin;
			}
			for (var s : saws) {
				s.advance(0.01f);
			}
		}
		case GO_FORWARD -> {
			if (totalSkipped > 0) {
				for (var s : saws) {
					s.prevX = s.posX;
					s.prevY = s.posY;
					s.prevSpin = s.spin;
				}
				for (var s : saws) {
					for (int k = 0; k < totalSkipped; k++) {
						s.advance(0.01f);
					}
				}
			}
		}
		case GO_BACK -> {
			if (totalSkipped > 0) {
				for (var s : saws) {
					s.prevX = s.posX;
					s.prevY = s.posY;
					s.prevSpin = s.spin;
				}
				for (var s : saws) {
					for (int k = 0; k < totalSkipped; k++) {
						s.advance(-0.01f);
					}
				}
			}
		}
		default -> {
		}
		}
	}

	public void refresh () {
		for (var s : saws) {
			s.awardScore();
		}
	}

	public void addProgress (int rewind) {
		// Positive values step forward and negative values step backward, one 0.01 tick at a time,
		// without touching prev.
		if (rewind > 0) {
			for (var s : saws) {
				for (int k = 0; k < rewind; k++) {
					s.advance(0.01f);
				}
			}
		} else {
			for (var s : saws) {
				for (int k = 0; k < -rewind; k++) {
					s.advance(-0.01f);
				}
			}
		}
	}
}
