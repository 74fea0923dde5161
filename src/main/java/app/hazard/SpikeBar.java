package app.hazard;

import app.game.GameScreen;
import app.level.LevelGenerator;
import app.level.ObstaclePlanner.Candidate;
import app.ui.MathUtils;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;

/**
 * Rotating rectangular bar. One full turn takes period ticks.
 */
public class SpikeBar {
	private GameScreen level;
	private LevelGenerator board;
	private Polygon shape;

	public float rotation; // rotation in degrees
	public float prevRotation;
	private float drawRotation;
	public boolean reversed;
	private float width;
	private float height;
	private float centerX;
	private float centerY;

	private int period; // ticks for one full rotation cycle
	private int baseTicks; // tick count used as rotation base
	private int ticks; // actual tick count after offset

	private AtlasRegion sprite;

	/**
	 * Shared by all bars. place resets it, and it bounds trySpawn's recursion to 10 attempts.
	 */
	private static int attempts;

	public SpikeBar () {
		shape = new Polygon(new float[8]);
	}

	/**
	 * Places the bar at the candidate position and searches for a rotation
	 * phase that does not collide with the path.
	 *
	 * @param halfWidth half the length of the bar
	 * @param offsetY vertical offset from the candidate position
	 * @return if the location is valid
	 */
	public boolean place (GameScreen level, Candidate slot,
						  LevelGenerator board, float halfWidth, float offsetY, boolean isUpwards) {
		this.level = level;
		this.board = board;
		sprite = (AtlasRegion) level.skin.getRegion("obstacles/spikebar/bar_1");
		period = 600;
		baseTicks = 0;
		ticks = 0;
		centerX = slot.xPos;
		centerY = slot.yPos + offsetY;
		// Centres within 50 px of the top or bottom edge are rejected.
		if (!(centerY < 50.0f) && !(centerY > level.worldHeight - 50.0f)) {
			// Rectangle centred on the origin. halfWidth 100 gives a 200 × 45 bar.
			width = halfWidth * 2.0f;
			height = 45.0f;
			shape.getVertices()[0] = -width / 2.0f;
			shape.getVertices()[1] = -height / 2.0f;
			shape.getVertices()[2] = -width / 2.0f;
			shape.getVertices()[3] = height / 2.0f;
			shape.getVertices()[4] = width / 2.0f;
			shape.getVertices()[5] = height / 2.0f;
			shape.getVertices()[6] = width / 2.0f;
			shape.getVertices()[7] = -height / 2.0f;
			shape.setPosition(centerX, centerY);
			shape.setOrigin(0.0f, 0.0f);
			shape.setRotation(0.0f);
			attempts = 0;
			return trySpawn();
		}
		return false;
	}

	/**
	 * Advances the base rotation by a quarter turn and checks the bar against
	 * every path point, retrying while a collision is found. Returns true if no
	 * collision found.
	 */
	private boolean trySpawn () {
		// Direction is re-rolled on every attempt, so a retry can also flip the spin.
		this.reversed = com.badlogic.gdx.math.MathUtils.randomBoolean();

		// 150 of 600 ticks, so each attempt adds a 90-degree turn.
		baseTicks += period / 4;
		setTickOffset(0);
		boolean clear = true;
		// Moves one tick per path point and sweeps each point at 1.1 × the level's path tolerance.
		for (var pt : board.geoPoints) {
			advance(0.01f);
			if (level.player.collidesWith(pt, this, level.levelConfig.targetHeight * 1.1f)) {
				clear = false;
				break;
			}
		}

		attempts++;
		if (attempts >= 10 && !clear) {
			return false;
		}
		if (!clear) {
			return trySpawn();
		}
		// Restores the start phase, because the simulation moved the bar.
		setTickOffset(0);
		return true;
	}

	public boolean collidesWith (Circle body, float padding) {
		// Tests the body's padded circle against the rotated rectangle.
		board.padding.set(body.x, body.y, body.radius + padding);
		if (MathUtils.collides(shape, board.padding))
			return true;
		return false;
	}

	public void interpolateRotation (float alpha) {
		drawRotation = MathUtils.bounce(prevRotation, rotation, 360, alpha);
	}

	public void draw (Rectangle bounds, boolean breakdown) {
		float radius = width * 1.08f;
		float length = height * 1.6f;

		// Centres the sprite on centerX. It is drawn 8 % longer and 60 % taller than the hit
		// shape.
		float offsetX = -radius / 2;
		float offsetY = centerY - length / 2;

		float scrollX = board.scrollX;
        level.ghoulRenderer.drawScaled(sprite, offsetX + centerX + scrollX, offsetY, radius, length, 0.5f, 0.5f,
				drawRotation, null);
	}

	public void setTickOffset (int offset) {
		ticks = baseTicks + offset;
		advance(0);
	}

	public void advance (float dt) {
		// Only the sign of dt matters; each call moves exactly one tick.
		if (dt > 0) ticks++;
		else if (dt < 0) ticks--;
		// Ticks 150 with period 600 give 90°. Reversed bars turn the other way, and % 360 keeps
		// the result between -360 and 360.
		rotation = ((float) MathUtils.intMod(ticks, period) / (float) period) * 360f;

		if (reversed) {
			this.rotation = -this.rotation;
		}

		rotation = rotation % 360;

		shape.setRotation(rotation);
	}

}
