package app.viewport;

import com.badlogic.gdx.utils.Scaling;

/**
 * A ScalingViewport that always uses Scaling.fit and a new OrthographicCamera.
 */
public class FitViewport extends ScalingViewport {

	public FitViewport (float worldWidth, float worldHeight) {
		super(Scaling.fit, worldWidth, worldHeight);
	}

}
