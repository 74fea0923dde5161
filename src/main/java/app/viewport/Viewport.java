package app.viewport;

import com.badlogic.gdx.graphics.glutils.HdpiUtils;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import com.badlogic.gdx.graphics.Camera;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.math.Matrix4;

/**
 * Manages the {@link #getCamera() camera} transformation between world coordinates and screen coordinates.
 * Also determines the size of the viewport within the screen and the virtual size of the world.
 */
public abstract class Viewport {
	/**
	 * Must be set before apply, applyViewport, calculateScissors or project, since
	 * each of them dereferences the camera.
	 */
	private Camera camera;
	private float worldWidth, worldHeight;
	private int screenX, screenY, screenWidth, screenHeight;

        /**
         * Scratch value reused by project, so projecting a point allocates nothing per
         * call.
         */
        private final Vector3 tempCoords = new Vector3();

	/**
	 * Applies the viewport without centering the camera.
	 */
	public void apply () {
		applyViewport(false);
	}

	/**
	 * Applies the screen bounds to the GL viewport and the world size to the camera, optionally centering the camera on the world.
	 * @see #apply()
	 */
	public void applyViewport (boolean centerCamera) {
		// The GL viewport takes screen pixels, while the camera below takes world units; the
		// screen bounds come from update.
		HdpiUtils.glViewport(screenX, screenY, screenWidth, screenHeight);
		camera.viewportWidth = worldWidth;
		camera.viewportHeight = worldHeight;
		// Centering puts the world's origin at the viewport's bottom-left corner. For example, a
		// world of 800x480 puts the camera at (400, 240).
		if (centerCamera) camera.position.set(worldWidth / 2, worldHeight / 2, 0);
		// Recomputes the camera matrices after the size or position change; otherwise projections
		// keep using the old values.
		camera.update();
	}

	/**
	 * Calculates the scissor rectangle for the given clip bounds using this viewport's camera and screen bounds.
	 */
	public void calculateScissors (Matrix4 batchTransform, Rectangle clipRect, Rectangle scissor) {
		ScissorStack.calculateScissors(camera, screenX, screenY, screenWidth, screenHeight, batchTransform, clipRect, scissor);
	}

	/**
	 * Updates the screen bounds for the given screen size.
	 */
	public abstract void update (int screenWidth, int screenHeight, boolean centerCamera);

	/** @return The screenY */
	public int getScreenY() {
		return screenY;
	}

	/** @return The camera */
	public Camera getCamera() {
		return camera;
	}

	/** @return The screenX */
	public int getScreenX() {
		return screenX;}

	/** @return Number of pixels between the right edge of the viewport and the right edge of the screen. */
	public int getRightGutterWidth() {
		// For example, a screen 1000 wide with screenX 100 and screenWidth 800 gives 100. The
		// result is negative when the viewport extends past the screen.
		return Gdx.graphics.getWidth() - (screenX + screenWidth);
	}

	/** @return The screenHeight */
	public int getScreenHeight() {
		return screenHeight;
	}

	/** @return The screenWidth */
	public int getScreenWidth() {
		return screenWidth;
	}

	/** @return Number of pixels between the left edge of the screen and the viewport, the same as {@link #getScreenX()}. */
	public int getLeftGutterWidth() {
		return screenX;
	}

	/** @return Number of pixels between the bottom edge of the screen and the viewport, the same as {@link #getScreenY()}. */
	public int getBottomGutterHeight() {
		return screenY;
	}

	/** @return Number of pixels between the top edge of the viewport and the top edge of the screen. */
	public int getTopGutterHeight() {
		// Measured the same way as the right gutter, using the screen height.
		return Gdx.graphics.getHeight() - (screenY + screenHeight);
	}

	/** @return The worldHeight */
	public float getWorldHeight() {
		return worldHeight;
	}

	/** @return The worldWidth */
	public float getWorldWidth() {
		return worldWidth;
	}

	/** @param camera The camera */
	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	/**
	 * Sets the position and size of the viewport on the screen, in pixels.
	 */
	public void setScreenBounds(int screenX, int screenY, int screenWidth, int screenHeight) {
		this.screenX = screenX;
		this.screenY = screenY;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/**
	 * @param worldWidth The worldWidth
	 * @param worldHeight The worldHeight
	 */
	public void setWorldSize(float worldWidth, float worldHeight) {
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
	}


        /** Projects the given world coordinates to screen coordinates (origin at the bottom left), in place. */
        public Vector2 project (Vector2 worldCoords) {
                // Only x and y are read back after projection; the z of 1 is passed to project
                // along with them.
                tempCoords.set(worldCoords.x, worldCoords.y, 1);
                camera.project(tempCoords, screenX, screenY, screenWidth, screenHeight);
                // The result overwrites the argument, and the same instance is returned.
                worldCoords.set(tempCoords.x, tempCoords.y);
                return worldCoords;
        }

}
