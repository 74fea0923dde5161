package app.hazard;

import app.game.GameScreen;
import app.game.GameScreen.GameState;
import app.level.LevelGenerator;
import app.level.ObstaclePlanner.Candidate;
import app.level.ObstaclePlanner.ObstaclePattern;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * The spike-bar manager (LevelGenerator's spikes): pools SpikeBars and places them on the planner's
 * candidates until the density budget is used up, on the contract of the other obstacle managers.
 */
public class ObstacleSpawner {
	public Array<SpikeBar> items = new Array<SpikeBar>();
	private Pool<SpikeBar> barPool = new Pool<SpikeBar>() {
		@Override
		protected SpikeBar newObject () {
			return new SpikeBar();
		}
	};
	private Array<Candidate> candidates = new Array<Candidate>();

	private GameScreen game;

	public ObstacleSpawner (GameScreen game, LevelGenerator level, int initialSize) {
		this.game = game;
		barPool.fill(initialSize);
	}

	public void reset () {
		for (SpikeBar bar : items) {
			barPool.free(bar);
		}
		items.clear();
	}

	/**
	 * Each placed bar (200 long, as SpikeBar.place builds it from a half width of 100) costs 1.0 of
	 * the density; the remainder is returned and may end below zero after the last bar.
	 */
	public float place (float density, LevelGenerator lg, String type, int layer, boolean versus) {
		candidates.clear();
		candidates.addAll(lg.obstaclePlanner.getCandidates(ObstaclePattern.PEAK_MIDDLE, layer));
		while (candidates.size != 0 && density > 0) {
			Candidate slot = candidates.removeIndex(0);
			// No bars near start/finish
			if (slot.xPos < 250 || slot.xPos > lg.levelLength - 250) {
				continue;
			}
			SpikeBar bar = barPool.obtain();
			if (bar.place(game, slot, lg, 100.0f, 0.0f, false)) {
				items.add(bar);
				density -= 1.0f;
			} else {
				barPool.free(bar);
			}
		}
		return density;
	}

	public void animate (float alpha) {
		for (SpikeBar bar : items) {
			bar.interpolateRotation(alpha);
		}
	}

	public void draw (Rectangle bounds, boolean versus) {
		for (SpikeBar bar : items) {
			bar.draw(bounds, versus);
		}
	}

	public void setProgress (int offset) {
		for (SpikeBar bar : items) {
			bar.setTickOffset(offset);
		}
	}

	/** Spike bars award no proximity score. */
	public void refresh () {
	}

	/**
	 * Positive values step forward, negative values step back, and zero leaves the bars unchanged.
	 */
	public void addProgress (int steps) {
		for (SpikeBar bar : items) {
			for (int k = 0; k < Math.abs(steps); k++) {
				bar.advance(steps > 0 ? 0.01f : -0.01f);
			}
		}
	}

	/**
	 * prevRotation is copied before any advance so that animate blends from the last drawn angle;
	 * playing steps one tick, GO_FORWARD and GO_BACK step totalSkipped ticks, other states hold.
	 */
	public void step (int totalSkipped, GameState gameState) {
		for (SpikeBar bar : items) {
			bar.prevRotation = bar.rotation;
		}
		switch (gameState) {
		case INGAME_PLAYING, REPLAY -> {
			for (SpikeBar bar : items) {
				bar.advance(0.01f);
			}
		}
		case GO_FORWARD, GO_BACK -> {
			for (SpikeBar bar : items) {
				for (int k = 0; k < totalSkipped; k++) {
					bar.advance(gameState == GameState.GO_FORWARD ? 0.01f : -0.01f);
				}
			}
		}
		default -> {
		}
		}
	}
}
