/*
 * Plays one explosion animation at a fixed spot as part of the firework effects. start picks a
 * random size, rotation and one of three animations, then adds the burst to the effect manager's
 * burst list. The manager calls update and draw on it each frame until update reports that the
 * animation has finished.
 */
package app.fx;

import com.badlogic.gdx.math.MathUtils;

import app.game.GameScreen;

import com.badlogic.gdx.graphics.g2d.Animation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class Burst {
	private GameScreen game;

	private float x, y;
	private float size;
	private float alpha;
	private float rotation;
	private Animation<AtlasRegion> frames;
	private float age;

	private EffectManager manager;

	public Burst(GameScreen game, EffectManager manager) {
		this.game = game;
		this.manager = manager;
	}

	public void start(float x, float y) {
		this.x = x;
		this.y = y;
		size = MathUtils.random(300f, 450f);
		alpha = size / 1.5882353f;
		rotation = MathUtils.random(0f, 360f);
		age = 0;
		
		float r = MathUtils.random();
		if(r < 0.333f)
			frames = game.spriteLibrary.burstA;
		else if(r < 0.666f)
			frames = game.spriteLibrary.burstC;
		else 
			frames = game.spriteLibrary.burstB;
		
		manager.bursts.add(this);
	}

	public void draw(float levelLeftEnd) {
		// The lookup does not loop, so once age passes the duration the last frame is held until
		// the manager removes the burst.
		AtlasRegion t = frames.getKeyFrame(age, false);
		game.ghoulRenderer.drawScaled(t, x - size / 2f + levelLeftEnd, y, size, alpha, 0.5f, 0f, rotation, null);
	}

	public boolean update(float delta) {
		age += delta;
		return age >= frames.getAnimationDuration();
	}
}
