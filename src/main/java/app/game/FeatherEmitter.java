/*
 * Spawns short-lived feather sprites around a point, moves and fades them, and draws them. spawn
 * takes a Feather from a pool, and init randomizes it and adds it to the live array. update
 * advances each live feather and, once it has fully faded, returns it to the pool and removes it.
 * render draws the live feathers with their own alpha and then restores an opaque white batch
 * colour.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

public class FeatherEmitter {

	/**
	 * Starting speed is 850 ± 100 units per second, reduced by 6000 per second² down to a floor of
	 * 20; 850 reaches the floor in about 0.14 s.
	 */
	private static float initialSpeed = 850;
	private static float minSpeed = 20;
	private static float deceleration = 6000;
	/**
	 * Fading starts 0.5 s after spawn and lasts 1 s, so each feather lives 1.5 s.
	 */
	private static float fadeDelay = 0.5f;
	private static float fadeDuration = 1.0f;

	private GameScreen game;

	private Array<Feather> feathers;
	private Pool<Feather> pool;

	public FeatherEmitter(GameScreen game) {
		this.game = game;
		feathers = new Array<Feather>();
		pool = new Pool<Feather>() {
			@Override
			protected Feather newObject() {
				return new Feather();
			}
		};
	}

	public void render(Rectangle camera) {
		for (Feather f : feathers)
			f.draw(camera);
		// Restores full alpha so later batch draws are not tinted by the last feather's alpha.
		game.batch.setColor(1, 1, 1, 1);
	}

	public void spawn(float x, float y) {
		// init adds the feather to the live array itself, so spawn needs no separate add.
		pool.obtain().init(x, y);

	}

	public void update(float delta) {
		Iterator<Feather> iterator = feathers.iterator();
		while (iterator.hasNext()) {
			Feather f = iterator.next();
			if (f.update(delta)) {
				// Returns the feather to the pool; a later spawn reuses it, and init overwrites
				// all of its motion and fade state.
				f.release();
				iterator.remove();
			}
		}
	}

	private class Feather {
		private float x, y;
		private float width, height;
		private float spin;
		private TextureAtlas.AtlasRegion texture;
		private float spinSpeed;
		private float heading;
		private float speed;
		private float alpha, age;
		private float speedScale;

		public void release() {
			pool.free(this);
		}

		public void init(float x, float y){
			this.x = x + MathUtils.random(-40f, 40f);
			this.y = y + MathUtils.random(-40f, 40f);
			int id = MathUtils.random(0, 2);
			// The random id is 0, 1 or 2 inclusive, so one of three feather regions is chosen.
			this.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_federn/feder_" + id);

			width = texture.originalWidth;
			height = texture.originalHeight;
			float s = MathUtils.random(0.5f, 0.7f);
			width *= s;
			height *= s;
			spinSpeed = MathUtils.random(-100f, 100f);
			heading = MathUtils.random(0f, 360f);
			speed = initialSpeed + MathUtils.random(-100f, 100f);
			age = 0;
			alpha = 1;
			// Applied only to the X component of motion, so horizontal spread varies between 0.8
			// and 1.2 times the vertical.
			speedScale = MathUtils.random(0.8f, 1.2f);

			feathers.add(this);
		}


		

		public void draw(Rectangle camera) {
			game.batch.setColor(1, 1, 1, alpha);
			game.ghoulRenderer.drawScaled(texture, x - width / 2, y - height / 2,
					width, height, 0.5f, 0.5f, spin, camera);
		}

		public boolean update(float delta) {
			age += delta;
			spin += spinSpeed * delta;
			float xc = MathUtils.cosDeg(heading) * speedScale;
			float yc = MathUtils.sinDeg(heading);
			this.x += xc * speed * delta;
			this.y += yc * speed * delta;
			if (speed > minSpeed)
				this.speed -= deceleration * delta;
			if (speed <= minSpeed)
				this.speed = minSpeed;
			if (this.age >= fadeDelay) {
				// For example, at age 1.0 alpha is 1 − 0.5 / 1 = 0.5.
				this.alpha = 1 - (this.age - fadeDelay) / fadeDuration;
				if (alpha < 0)
					alpha = 0;
			}
			if (this.age >= fadeDelay + fadeDuration) {
				// A true result tells FeatherEmitter.update to release and remove this feather.
				return true;
			}
			return false;
		}

	}
}
