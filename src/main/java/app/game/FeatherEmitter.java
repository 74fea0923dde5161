package app.game;

import Q.J_2;
import random.MathUtil;
import random.Rect;
import util.Array2;

import java.util.Iterator;

public class FeatherEmitter {

	private static float initialSpeed = 850;
	private static float minSpeed = 20;
	private static float deceleration = 6000;
	private static float fadeDelay = 0.5f;
	private static float fadeDuration = 1.0f;

	private GameScreen game;

	private Array2<Feather> feathers;
	private J_2<Feather> pool;

	public FeatherEmitter(GameScreen game) {
		this.game = game;
		feathers = new Array2<Feather>();
		pool = new J_2<Feather>() {
			@Override
			protected Feather e() {
				return new Feather();
			}
		};
	}

	public void render(Rect camera) {
		for (Feather f : feathers)
			f.draw(camera);
		// Each feather sets its own alpha, so the batch is restored to opaque afterwards.
		game.batch.setColor(1, 1, 1, 1);
	}

	public void spawn(float x, float y) {
		// The pooled feather adds itself to the live list in init.
		pool.f().init(x, y);

	}

	public void update(float delta) {
		Iterator<Feather> iterator = feathers.iterator();
		while (iterator.hasNext()) {
			Feather f = iterator.next();
			if (f.update(delta)) {
				f.release();
				// A finished feather returns to the pool and is dropped from the live list in the
				// same step.
				iterator.remove();
			}
		}
	}

	private class Feather {
		private float x, y;
		private float width, height;
		private float spin;
		private v.m_2.a_2 texture;
		private float spinSpeed;
		private float heading;
		private float speed;
		private float alpha, age;
		private float speedScale;

		public void release() {
			pool.c(this);
		}

		public void init(float x, float y){
			this.x = x + MathUtil.randomFloat(-40, 40);
			this.y = y + MathUtil.randomFloat(-40, 40);
			int id = MathUtil.randomInt(0, 2);
			this.texture = (v.m_2.a_2) game.assets.get("bird_federn/feder_" + id);

			width = texture.n;
			height = texture.o;
			float s = MathUtil.randomFloat(0.5f, 0.7f);
			width *= s;
			height *= s;
			spinSpeed = MathUtil.randomFloat(-100, 100);
			heading = MathUtil.randomFloat(0, 360);
			// Speed starts at 750 to 950 and loses 6000 per second. It reaches the floor of 20 in
			// about 0.14 s.
			speed = initialSpeed + MathUtil.randomFloat(-100, 100);
			age = 0;
			alpha = 1;
			// The scale applies to horizontal motion only.
			speedScale = MathUtil.randomFloat(0.8f, 1.2f);

			feathers.add(this);
		}


		

		public void draw(Rect camera) {
			game.batch.setColor(1, 1, 1, alpha);
			game.spriteRenderer.drawScaled(texture, x - width / 2, y - height / 2,
					width, height, 0.5f, 0.5f, spin, camera);
		}

		public boolean update(float delta) {
			age += delta;
			spin += spinSpeed * delta;
			float xc = n0.g_2.k(heading) * speedScale;
			float yc = n0.g_2.l(heading);
			this.x += xc * speed * delta;
			this.y += yc * speed * delta;
			if (speed > minSpeed)
				this.speed -= deceleration * delta;
			if (speed <= minSpeed)
				this.speed = minSpeed;
			// Alpha holds at 1 for 0.5 s and then falls linearly over 1 s. At age 1.0 it is 0.5.
			if (this.age >= fadeDelay) {
				this.alpha = 1 - (this.age - fadeDelay) / fadeDuration;
				if (alpha < 0)
					alpha = 0;
			}
			// After 1.5 s the feather reports itself finished.
			if (this.age >= fadeDelay + fadeDuration) {
				return true;
			}
			return false;
		}

	}
}
