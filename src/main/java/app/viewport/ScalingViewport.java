/*
 * Sizes the viewport by applying a Scaling to the world size against the screen size, centers the
 * result on the screen, and then applies it to GL and the camera.
 */
package app.viewport;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Camera;

public class ScalingViewport extends Viewport {
	private Scaling scaling;

	public ScalingViewport (Scaling scaling, float worldWidth, float worldHeight) {
		this(scaling, worldWidth, worldHeight, new OrthographicCamera());
	}

	public ScalingViewport (Scaling scaling, float worldWidth, float worldHeight, Camera camera) {
		this.scaling = scaling;
		setWorldSize(worldWidth, worldHeight);
		setCamera(camera);
	}

	@Override
	public void update (int screenWidth, int screenHeight, boolean centerCamera) {
		// Example with Scaling.fit: world 800x480 on a 1920x1080 screen scales by min(2.4, 2.25) =
		// 2.25 to 1800x1080, giving screen bounds x 60, y 0.
		Vector2 scaled = scaling.apply(getWorldWidth(), getWorldHeight(), screenWidth, screenHeight);
		// Rounded to whole pixels; the centering offset uses integer division, so an odd leftover
		// pixel goes to the right or top side.
		int viewportWidth = Math.round(scaled.x);
		int viewportHeight = Math.round(scaled.y);

		// Center.
		setScreenBounds((screenWidth - viewportWidth) / 2, (screenHeight - viewportHeight) / 2, viewportWidth, viewportHeight);

                applyViewport(centerCamera);
	}

}
