/*
 * Moves a point along a flight path and tests hazards against positions on that path. update
 * applies a flap when PathGenerator.flapNow is set, scrolls x at a constant speed, applies gravity
 * with a capped fall speed, and wraps y. It then hands each position to PathGenerator.addPoint.
 * The collidesWith overloads place one shared circle hitbox at a given path point and delegate to
 * the matching hazard's own test. reset must run first to set the start position.
 */
package app.game;

import app.hazard.PipeObstacle;
import app.hazard.Reel;
import app.hazard.Rocket;
import app.hazard.Saw;
import app.hazard.SpikeBar;
import app.level.PathGenerator;
import app.level.PathGenerator.PathPoint;
import com.badlogic.gdx.math.Circle;

public class Player {

	public float x;
	public float y;
	private float verticalSpeed;

	/**
	 * One Circle is reused by every collidesWith call, and each call overwrites its centre and
	 * radius before testing.
	 */
	private Circle hitbox = new Circle();

	private GameScreen game;

	public Player(GameScreen game) {
		this.game = game;
		
	}

	public void reset() {
		// Starts at the left edge, halfway up the world, with no vertical motion.
		x = 0;
		y = game.worldHeight / 2.0f;
		verticalSpeed = 0;
	}
	public boolean collidesWith(PathPoint pathPoint, Reel reel, float delta) {
		// The hitbox centre is the path point shifted by HITBOX_OFFSET's x and y, with
		// HITBOX_OFFSET's radius.
		hitbox.set(pathPoint.xPos + PlayerGoose.HITBOX_OFFSET.x, pathPoint.yPos
				+ PlayerGoose.HITBOX_OFFSET.y, PlayerGoose.HITBOX_OFFSET.radius);
		if (reel.collidesWith(hitbox, delta))
			return true;
		return false;
	}

	public boolean collidesWith(PathPoint pathPoint, PipeObstacle pipe, float delta) {
		hitbox.set(pathPoint.xPos + PlayerGoose.HITBOX_OFFSET.x, pathPoint.yPos
				+ PlayerGoose.HITBOX_OFFSET.y, PlayerGoose.HITBOX_OFFSET.radius);
		if (pipe.collidesWith(hitbox, delta))
			return true;
		return false;
	}

	public boolean collidesWith(PathPoint pathPoint, Rocket rocket, float delta) {
		hitbox.set(pathPoint.xPos + PlayerGoose.HITBOX_OFFSET.x, pathPoint.yPos
				+ PlayerGoose.HITBOX_OFFSET.y, PlayerGoose.HITBOX_OFFSET.radius);
		// Rockets are tested through collides, not collidesWith like the other hazards.
		if (rocket.collides(hitbox, delta))
			return true;
		return false;
	}
	public boolean collidesWith(PathPoint pathPoint, Saw saw, float delta) {
		hitbox.set(pathPoint.xPos + PlayerGoose.HITBOX_OFFSET.x, pathPoint.yPos
				+ PlayerGoose.HITBOX_OFFSET.y, PlayerGoose.HITBOX_OFFSET.radius);
		if (saw.collidesWith(hitbox, delta))
			return true;
		return false;
	}
	public boolean collidesWith(PathPoint pathPoint, SpikeBar spike, float delta) {
		hitbox.set(pathPoint.xPos + PlayerGoose.HITBOX_OFFSET.x, pathPoint.yPos
				+ PlayerGoose.HITBOX_OFFSET.y, PlayerGoose.HITBOX_OFFSET.radius);
		if (spike.collidesWith(hitbox, delta))
			return true;
		return false;
	}

	public void update(float delta) {
		PathGenerator pathGen = game.pathGenerator;
		// A flap replaces the vertical speed rather than adding to it, so repeated flaps never
		// stack.
		if (pathGen.flapNow)
			verticalSpeed = PlayerGoose.FLAP_SPEED;

		x += PlayerGoose.SCROLL_SPEED * delta;
		verticalSpeed -= PlayerGoose.GRAVITY * delta;
		// Caps falling speed at MIN_VELOCITY, a lower bound, so the goose never falls faster than
		// that.
		if (verticalSpeed < PlayerGoose.MIN_VELOCITY)
			verticalSpeed = PlayerGoose.MIN_VELOCITY;
		y += verticalSpeed * delta;

		// Wraps vertically. For example, with worldHeight 800, y = -10 becomes 790.
		if (y < 0)
			y += game.worldHeight;
		if (y > game.worldHeight)
			y -= game.worldHeight;
		// Every step appends the wrapped position, so the generator's path gains exactly one point
		// per update.
		pathGen.addPoint(x, y);
	}
	
}
