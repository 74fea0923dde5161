package assets;

import app.game.GameScreen;

/**
 * Static hold on the game for the laser obstacles, set by GameScreen once the assets are loaded (nothing reads it yet).
 */
public class LaserObstacle {

	private static GameScreen context;

	public static void init(GameScreen context) {
		LaserObstacle.context = context;
	}
}
