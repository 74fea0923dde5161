package assets;

import app.game.GameScreen;

/**
 * Static hold on the game, set by GameScreen once the assets are loaded (nothing reads it yet).
 */
public class SharedStage {

	private static GameScreen context;

	public static void init(GameScreen context) {
		SharedStage.context = context;
	}
}
