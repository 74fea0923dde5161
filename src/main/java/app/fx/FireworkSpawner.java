/*
 * Runs a fireworks show near the end of every tenth level in level mode, using its own effect
 * manager. Each update reads the goose's position (the replay goose during replays), chooses the
 * horizontal draw offset, and starts launching once per reset. It then spawns rocket pairs for a
 * short window and updates and draws all effects. init must run before update because init creates
 * the manager.
 */
package app.fx;

import com.badlogic.gdx.math.MathUtils;

import app.game.GameScreen;
import app.game.GameScreen.GameMode;
import app.game.GameScreen.GameState;

public class FireworkSpawner {
	private GameScreen game;

	private EffectManager manager;

	private boolean burstsDone;
	private boolean wasActive;
	private float timer, spawnTimer;
	private boolean launching;

	public FireworkSpawner(GameScreen game) {
		this.game = game;
	}

	public void init() {
		manager = new EffectManager(game);
		reset();
	}

	public void update(float delta) {
		if(game.mode != GameMode.LEVEL)
			return;
		
		float levelLeftEnd = 0f;
		float distance = game.gameState == GameState.REPLAY ? game.replayGoose.posX : game.playerGoose.posX;
		// Past half the world width, effects are drawn shifted by the level length. Dropping back
		// below that point clears all live effects once.
		if (distance > game.worldWidth / 2f) {
			levelLeftEnd = game.activeLevel.levelLength;
			wasActive = true;
		} else {
			if (wasActive) {
				manager.reset();
				wasActive = false;
			}
		}

		if (!burstsDone) {
			// For example, levelIndex 10 with levelLength 5000 triggers past distance 3650; index
			// 0 never triggers.
			if (distance > game.activeLevel.levelLength - 1350 && (game.activeLevel.levelIndex % 10 == 0 && game.activeLevel.levelIndex > 0)) {
				burstsDone = true;
				launching = true;
			}
		}

		if (launching) {
			timer += delta;
			spawnTimer += delta;

			float spawnTime = 0.075f;
			// A pair of rockets launches every 0.075 s until spawnTimer passes 1.5 s, giving about
			// 20 pairs. They start near x -185 and x 185 with headings of 80 to 100 degrees.
			if (timer > spawnTime) {
				timer -= spawnTime;
				manager.obtainFirework().launch(-185 - MathUtils.random(-50f, 50f), -100, MathUtils.random(80, 100f), 1.35f, 2.25f);
				manager.obtainFirework().launch(185 - MathUtils.random(-50f, 50f), -100, MathUtils.random(80, 100f), 1.35f, 2.25f);
			}

			if (spawnTimer > 1.5f)
				launching = false;
		}

		manager.updateAll(delta);
		manager.drawAll(levelLeftEnd);
	}

	public void reset() {
		wasActive = false;
		burstsDone = false;
		timer = 0;
		spawnTimer = 0;
	}
}
