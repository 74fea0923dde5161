package app.viewport;

import util.Scaling;

/**
 * A ScalingViewport that always uses Scaling.fit and a new DefaultCamera.
 */
public class FitViewport extends ScalingViewport {

	public FitViewport (float worldWidth, float worldHeight) {
		super(Scaling.fit, worldWidth, worldHeight);
	}

}
