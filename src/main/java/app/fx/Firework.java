/*
 * A rocket that flies in a straight line from its launch point and then explodes into bursts.
 * launch sets the position, heading and a random fuse, picks one of three looping animations, adds
 * the rocket to the effect manager's firework list and plays a launch sound. update moves it, and
 * once the fuse runs out it starts three bursts and returns true so the manager frees it.
 */
package app.fx;

import com.badlogic.gdx.math.MathUtils;

import app.game.GameScreen;

import com.badlogic.gdx.graphics.g2d.Animation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class Firework {
	private GameScreen game;

	private float x, y;
	private float size;
	private float height;
	private float angle;
	private float speed;
	private float timer;
	private Animation<AtlasRegion> frames;
	private float fuseTime;

	private EffectManager manager;
	
	public Firework(GameScreen game, EffectManager manager) {
		this.game = game;
		this.manager = manager;
	}

	public void launch(float _x, float _y, float angle, float tA, float tB) {
		x = _x;
		y = _y;
		size = 50f;
		height = size / 0.19052632f;
		this.angle = angle;
		speed = 500f;
		timer = 0f;
		// tA and tB bound the fuse in seconds of accumulated update time; the spawner passes 1.35
		// and 2.25.
		fuseTime = MathUtils.random(tA, tB);
		
		float r = MathUtils.random();
		if(r < 0.333f)
			frames = game.spriteLibrary.rocketA;
		else if(r < 0.666f)
			frames =  game.spriteLibrary.rocketC;
		else 
			frames = game.spriteLibrary.rocketB;
		
		manager.fireworks.add(this);
		game.soundManager.play("firework_rocket_"+MathUtils.random(1, 2), false, 0.25f, MathUtils.random(0.8f, 1f));
	}

	public void draw(float levelLeftEnd) {
		AtlasRegion tex = frames.getKeyFrame(timer, true);
		// The rotation is angle minus 90, so a heading of 90, straight up, draws with rotation 0.
		game.ghoulRenderer.drawScaled(tex, x - size / 2f + levelLeftEnd, y - height + size / 2f, size, height, 0.5f, 0.9f, angle - 90, null);
	}

	public boolean update(float delta) {
		timer += delta;
		// The heading is in degrees. At 90 the step points straight up, so with speed 500 and
		// delta 0.02, y rises by 10 per update.
		float adx = MathUtils.cosDeg(angle);
		float ady = MathUtils.sinDeg(angle);
		x += adx * delta * speed;
		y += ady * delta * speed;

		// One burst appears at the rocket and two are scattered within 50 units on each axis;
		// returning true makes the manager free the rocket.
		if (timer > fuseTime) {
			manager.obtainBurst().start(x, y);
			manager.obtainBurst().start(x + MathUtils.random(-50f, 50f), y + MathUtils.random(-50f, 50f));
			manager.obtainBurst().start(x + MathUtils.random(-50f, 50f), y + MathUtils.random(-50f, 50f));
			game.soundManager.play("firework_exp_"+MathUtils.random(1, 6), false, 0.45f, MathUtils.random(0.9f, 1.1f));
			return true;
		}

		return false;
	}
}
