/*
 * Keeps pooled pipe obstacles in two lists, static and moving, and fills them from planner
 * candidates until a density budget is spent. placePipes takes a pipe from the pool, generates it
 * and keeps it or frees it. The step, addProgress and setProgress methods drive only the moving
 * pipes' gaps, in steps of 0.01. reset returns every pipe to the pool. spawnEnabled carries over
 * between placePipes calls.
 */
package app.hazard;

import app.game.GameScreen;
import app.level.LevelGenerator;
import app.level.ObstaclePlanner;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class PipeManager {

	public Array<PipeObstacle> staticPipes = new Array<>();
	public Array<PipeObstacle> normalPipes = new Array<>();
	public Array<Vector3> decorations = new Array<>();

	/**
	 * Pipes come from here and go back on a failed generation or on reset, so the constructor's
	 * fill sets how many exist before any allocation.
	 */
	private Pool<PipeObstacle> pipePool = new Pool<PipeObstacle>() {
		@Override
		protected PipeObstacle newObject() {
			return new PipeObstacle();
		}
	};

	public Pool<Segment> segmentPool = new Pool<Segment>() {
		@Override
		protected Segment newObject() {
			return new Segment();
		}
	};


	private Array<ObstaclePlanner.Candidate> spawnQueue = new Array<>();

	public boolean spawnEnabled = true;
	private GameScreen game;
	private LevelGenerator level;

	public PipeManager(GameScreen game, LevelGenerator level, int initialSize){
		this.game = game;
		this.level = level;
		pipePool.fill(initialSize);
	}

	public void reset() {
		// Raises game.pauseCounter to the current pipe total before clearing, e.g. 3 static plus 5
		// normal with a counter of 6 sets it to 8.
		if (staticPipes.size + normalPipes.size > game.pauseCounter) {
			game.pauseCounter = (staticPipes.size + normalPipes.size);
		}

		for (PipeObstacle pipe : staticPipes) {
			pipePool.free(pipe);
		}
		staticPipes.clear();

		for (PipeObstacle pipe : normalPipes) {
			pipePool.free(pipe);
		}
		normalPipes.clear();
	}

	public void animate(float delta) {
		for (PipeObstacle pipe : normalPipes) {
			pipe.interpolateGap(delta);
		}
	}


	/**
	 * Returns the density left after placement, e.g. 2.0 with static pipes goes 1.3, 0.6, -0.1 and
	 * stops after the third accepted pipe.
	 */
	public float placePipes(float density, LevelGenerator level, String pipeType, int currentLevel, boolean isDark) {
		game.counterTable.begin("place pipes");

		// When the previous call hit the check limit, the queue is not refilled, so its leftover
		// candidates are used.
		if (spawnEnabled) {
			spawnQueue.clear();

			// Plan a peak-middle layout
			spawnQueue.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE, currentLevel));
		}

		spawnEnabled = true;
		boolean placedPipes = true;
		int counter = 0;


		while (spawnQueue.size != 0) {

			float width;
			float density_width;


			// Any other pipeType keeps the previous pass's choice, which starts as static.
			if (pipeType.equals("pipe_static")) {
				placedPipes = true;
			}
			else if (pipeType.equals("pipe_normal")) {
				placedPipes = false;
			}

			// Set again on every pass because a large normal pipe scales it: static costs 0.7
			// density, normal 1.0, a fast (2.5-cycle) normal 1.6.
			if(placedPipes){
				width = game.settings.staticPipeWidth;
				density_width = 0.7f;
			} else{
				width = game.settings.normalPipeWidth;
				density_width = 1.0f;
			}


			var c = spawnQueue.removeIndex(0);


			// Skip candidates too close to either end of the level
			if (c.xPos < 250 || c.xPos > level.levelLength - 250) {
				continue;
			}

				PipeObstacle p = pipePool.obtain();
				// generate is handed this manager, the candidate and the chosen width; its
				// collision checks are added whether or not it succeeds.
				boolean retVal = p.generate(game, this, c, level, placedPipes, width, isDark);

				counter += (p.collisionChecks);

				if (retVal) {
					if (placedPipes) {
						staticPipes.add(p);
					} else {
						normalPipes.add(p);

						// Fast normal pipes (a 2.5 cycle) cost more density
						if(p.cycleLength == 2.5f){
							density_width *= 1.6f;
						}
					}
					density -= density_width;
					// Only accepted pipes mark grid cells, so rejected candidates leave the grid
					// unchanged.
					p.markGridCells();
				} else {
					pipePool.free(p);
				}

				// The density and empty-queue checks are skipped for out-of-range candidates
				// because of the continue above.
				if (density <= 0 || spawnQueue.size == 0) {
					break;
				}

			// Path checks from failed generations count too; past 4000 the loop stops and the next
			// call skips planning.
			if (counter > 4000.0f) {
				spawnEnabled = false;
				break;
			}

		}

		game.counterTable.end("place pipes");

		return density;
	}
	
	

	public void draw(Rectangle ctx) {
		for (PipeObstacle pipe : staticPipes) pipe.draw(ctx);
		for (PipeObstacle pipe : normalPipes) pipe.draw(ctx);
	}

	public void setProgress(int state){
		for (PipeObstacle pipe : normalPipes)
			pipe.resetPhase(state);
	}

	/**
	 * GO_FORWARD and GO_BACK move v steps at once, REPLAY and INGAME_PLAYING move one forward
	 * step, and the listed idle states only copy the offset so prevGapOffset equals gapOffset.
	 */
	public void step(int v, GameScreen.GameState s){

		switch (s) {

			case GO_FORWARD:

				if(v > 0) {

					// Save the offset before stepping so prevGapOffset holds the previous position; v
					// steps of 0.01, e.g. v=5 moves 0.05.
					for (PipeObstacle pipe : normalPipes)
						pipe.prevGapOffset = pipe.gapOffset;

					for (PipeObstacle pipe : normalPipes) {
						for (int i=0;i<v;i++) {
							pipe.advance(0.01f);
						}
					}
				}

				break;

			case GO_BACK:

				if(v > 0) {
					for (PipeObstacle pipe : normalPipes)
						pipe.prevGapOffset = pipe.gapOffset;

					for (PipeObstacle pipe : normalPipes) {
						for (int i=0;i<v;i++) {
							pipe.advance(-0.01f);
						}
					}
				}

				break;


			case REPLAY:
			case INGAME_PLAYING:

				for (PipeObstacle pipe : normalPipes)
					pipe.prevGapOffset = pipe.gapOffset;

				for (PipeObstacle pipe : normalPipes) {
					pipe.advance(0.01f);
				}

				break;

			case INIT:
			case TRANSITION_MODE:
			case DEATH:
			case DEATH_VERSUS_ROCKET:
			case OFFER_REVIVE:

				for (PipeObstacle pipe : normalPipes)
					pipe.prevGapOffset = pipe.gapOffset;

				break;

			default:
				break;
		}
	}

	public void refresh(){
		for (PipeObstacle pipe : normalPipes) pipe.awardProximityScore();
	}


	/**
	 * Moves the gaps by v steps of 0.01, so v=-3 moves them back 0.03.
	 */
	public void addProgress(int v) {

		// Zero falls through with no steps; prevGapOffset is left unchanged here.
		if(v > 0) {
			for (PipeObstacle pipe : normalPipes) {
				for (int i=0;i<v;i++) {
					pipe.advance(0.01f);
				}
			}
		}
		else{
			for (PipeObstacle pipe : normalPipes) {
				for (int i=0;i<-v;i++) {
					pipe.advance(-0.01f);
				}
			}
		}

	}


	public enum SegmentType { MIDDLE, END_UPPER_PIPE, END_LOWER_PIPE }

	/**
	 * An inner class, so each Segment is tied to a manager instance, and segmentPool creates them.
	 */
	public class Segment {

		TextureAtlas.AtlasRegion sprite;
		SegmentType type;
		float width;
		float height;
		float offsetY;
		boolean flipX;
		boolean flipY;
	}
	
	
}
