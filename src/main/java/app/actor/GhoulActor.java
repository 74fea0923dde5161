/*
 * Steps a replayed bird actor through one update per time slice, moving it, tilting it and
 * advancing its animation frame according to state, and draws it blended between its two latest
 * steps. update first copies position, angle and frame into the prev fields, interpolate blends
 * prev and current values by a weight, and draw reads only the blended values. In INIT and
 * INGAME_PLAYING, inputTick is compared with the next entry of lane.replay.getCol(), and on a hit
 * matched or triggered is set for that single update. GO_FORWARD and GO_BACK ease the actor
 * between its start point and a hero position over lane.driver.travelDuration.
 */
package app.actor;

import app.game.GameScreen;
import app.game.GameScreen.GameState;
import app.game.PlayerGoose;
import app.ui.MathUtils;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;

public class GhoulActor {
    public float posX,posY,prevX,angle,frame,prevFrame;
	private float prevY,prevAngle;
	public float delayTimer,pendingOffset;
	/**
	 * inputTick is compared against replay entries, while eventIndex is only zeroed by reset.
	 */
	public int inputTick = 0,eventIndex = 0;
	public float tickTimer,speedScale;
	public GameState state = GameState.INIT;
	/**
	 * Centred at the position plus PlayerGoose.HITBOX_OFFSET, refreshed only in setRunning and
	 * during INGAME_PLAYING.
	 */
	public Circle hitBox = new Circle();
	public float drawX,drawY;
	private float drawAngle,drawFrame;
	public Animation<TextureAtlas.AtlasRegion> animation;
	public float startX;
	public float startY;
	/**
	 * respawnPending lets INIT play the current animation to its end and makes travel finish on
	 * the roll victory animation; fadePending waits out delayTimer before playing vsBirdVictory2.
	 */
	public boolean respawnPending = false,fadePending = false;
	public float travel;
	/**
	 * Chooses the GO_BACK easing, stops particle spawning and centres the draw pivot.
	 */
	public boolean returning;
	private int inputIndex = 0;
	private boolean triggered = false;
	public boolean restartPending = false;
	private boolean matched = false;
	private float frameLength;
	private float verticalSpeed = 0;
	private VersusPlayer lane;
	private GameScreen game;

	public GhoulActor(GameScreen game, VersusPlayer lane) {
		this.game = game;
		this.lane = lane;
	}

	private void updateHitBox() {
		hitBox.set(posX + PlayerGoose.HITBOX_OFFSET.x,posY + PlayerGoose.HITBOX_OFFSET.y,PlayerGoose.HITBOX_OFFSET.radius);
	}

	public boolean isTriggered() {
		return triggered;
	}

	public boolean isMatched() {
		return matched;
	}

	/**
	 * Position, speed, respawnPending, fadePending and matched are left as they are.
	 */
	public void reset() {
		inputTick = eventIndex = inputIndex = 0;
		state = GameState.INIT;
		triggered = false;
		animation = game.spriteLibrary.vsBirdFlight;
		restartPending = false;
	}

	/**
	 * delta weighs the current state against the previous one: 0 gives the previous state and 1
	 * the current. Angle and frame go through MathUtils.bounce with periods 360 and animation.getAnimationDuration().
	 */
	public void interpolate(float delta) {
		// Interpolate between this frame and the previous
		drawX = posX*delta + prevX*(1-delta);
		drawY = posY*delta + prevY*(1-delta);
		drawAngle = MathUtils.bounce(prevAngle,angle,360,delta);
		drawFrame = MathUtils.bounce(prevFrame,frame,animation.getAnimationDuration(),delta);
	}

	/**
	 * The zero-multiplied terms vanish, so each copy's corner is drawX − WIDTH/2, drawY −
	 * HEIGHT/2, making the draw position the sprite's centre.
	 */
	public void draw(Rectangle camera) {
		TextureAtlas.AtlasRegion texture = animation.getKeyFrame(drawFrame);
		float pivotX = 0.425f;
		float pivotY = 0.575f;
		// Travel and the roll victory rotate about the centre; otherwise the pivot is off-centre
		// at 0.425, 0.575.
		if (state == GameState.GO_FORWARD || (state == GameState.GO_BACK && returning)){
			pivotX = 0.5f;
			pivotY = 0.5f;
		}
		else if (animation == game.spriteLibrary.vsBirdRollVictory) {
			pivotX = 0.5f;
			pivotY = 0.5f;
			animation.getAnimationDuration();
		}
		game.ghoulRenderer.drawFlipped(texture,
				drawX + (-0*PlayerGoose.WIDTH/2f) + 0*(PlayerGoose.WIDTH/2f) - PlayerGoose.WIDTH/2f,
				drawY + (-0*PlayerGoose.HEIGHT/2f) + 0*(PlayerGoose.HEIGHT/2f) - PlayerGoose.HEIGHT/2f,
				PlayerGoose.WIDTH,PlayerGoose.HEIGHT, pivotX, pivotY, false,false,drawAngle, camera);
		// Also draw the same but offset by +/- one row in the y
		game.ghoulRenderer.drawFlipped(texture,
				drawX + (-0*PlayerGoose.WIDTH/2f) + 0*(PlayerGoose.WIDTH/2f) - PlayerGoose.WIDTH/2f,
				drawY + (-0*PlayerGoose.HEIGHT/2f) + 0*(PlayerGoose.HEIGHT/2f) - PlayerGoose.HEIGHT/2f + game.worldHeight,
				PlayerGoose.WIDTH,PlayerGoose.HEIGHT, pivotX, pivotY, false,false,drawAngle, camera);
		game.ghoulRenderer.drawFlipped(texture,
				drawX + (-0*PlayerGoose.WIDTH/2f) + 0*(PlayerGoose.WIDTH/2f) - PlayerGoose.WIDTH/2f,
				drawY + (-0*PlayerGoose.HEIGHT/2f) + 0*(PlayerGoose.HEIGHT/2f) - PlayerGoose.HEIGHT/2f - game.worldHeight,
				PlayerGoose.WIDTH,PlayerGoose.HEIGHT, pivotX, pivotY, false,false,drawAngle, camera);
	}

	/**
	 * The hit box is refreshed and, while lane.lives > 0, the rocket started, both when starting
	 * and when stopping.
	 */
	public void setRunning(boolean running) {
		if (running) {
			// Starting a run resets the actor to x 0 at layer1.hero.y. Stopping shifts posX back
			// by layer2.levelLength.
			this.posX = 0;
			this.posY = lane.layer1.hero.y;
			verticalSpeed = 0;
			// With a respawn pending the current animation is kept, so INIT can finish it first.
			if (!respawnPending) {
				boolean animationSet = (animation != game.spriteLibrary.vsBirdFlight);
				animation = game.spriteLibrary.vsBirdFlight;
				// Starts at about 41.7% of animation.getAnimationDuration(). frameLength keeps this frame, both to
				// resume after one-shot animations and to cap frame while travelling.
				frame = animation.getAnimationDuration()*0.41666666f;
				frameLength = frame;
				// prevFrame is snapped only on an animation change, so interpolation never blends
				// frame times of two different animations.
				if (animationSet) prevFrame = frame;
			}
		} else {
			this.posX -= lane.layer2.levelLength;
		}
		updateHitBox();
		if (lane.lives > 0) {
			lane.rocket.start();
		}
	}

	public void update(float timeSlice) {

		this.prevX = this.posX;
		this.prevY = this.posY;
		this.prevAngle = angle;
		this.prevFrame = frame;

		// Both flags last for one update only.
		triggered = matched = false;
		switch (state) {
			case INIT: {
				// The pending animation runs to its duration, then flight resumes at frameLength.
				if (respawnPending) {
					frame += timeSlice;
					if (frame >= animation.getAnimationDuration()) {
						animation = game.spriteLibrary.vsBirdFlight;
						frame = frameLength;
						prevFrame = frame;
						respawnPending = false;
					}
				}
				// The delay counts down only while the flight animation is showing.
				if (fadePending) {
					if (animation == game.spriteLibrary.vsBirdFlight) {
						delayTimer -= timeSlice;
						if (delayTimer <= 0) {
							fadePending = false;
							animation = game.spriteLibrary.vsBirdVictory2;
							frame = prevFrame = 0;
						}
					}
				}
				if (animation == game.spriteLibrary.vsBirdVictory2) {
					frame += timeSlice;
					if (frame >= animation.getAnimationDuration()) {
						animation = game.spriteLibrary.vsBirdFlight;
						frame = frameLength;
						prevFrame = frame;
					}
				}
				angle = 0;
				// Only exact equality consumes the next entry, one per update; an entry that
				// inputTick steps over stays pending and blocks all later ones.
				if (inputIndex < lane.replay.getCol().length) {
					if (inputTick == lane.replay.getCol()[inputIndex]) {
						matched = true;
						++inputIndex;
					}
				}
				break;
			}
			case INGAME_PLAYING: {
				// Trigger a restart if pending
				if (restartPending) {
					restartPending = false;
					boolean animationSet = animation != game.spriteLibrary.vsBirdFlight;
					animation = game.spriteLibrary.vsBirdFlight;
					frame = animation.getAnimationDuration() * 0.45f;
					if (verticalSpeed > 0) {
						frame = animation.getAnimationDuration() * 0.35f;
					}
					if (animationSet) prevFrame = frame;
					verticalSpeed = PlayerGoose.FLAP_SPEED;
				}
				// Trigger if matching the next input
				if (inputIndex < lane.replay.getCol().length) {
					if (inputTick == lane.replay.getCol()[inputIndex]) {
						triggered = true;
						++inputIndex;
					}
				}
				// Move forward with scrolling speed
				posX += PlayerGoose.SCROLL_SPEED * timeSlice;
				// Apply any pending offset gradually
				if (pendingOffset > 0) {
					float offset = pendingOffset/100f;
					posX -= offset;
					pendingOffset -= offset;
				}
				// Move up and down with variable speed
				verticalSpeed -= PlayerGoose.GRAVITY * timeSlice;
				if (verticalSpeed < PlayerGoose.MIN_VELOCITY) verticalSpeed = PlayerGoose.MIN_VELOCITY;
				posY += verticalSpeed * timeSlice;
				// prevY shifts by the same amount so interpolation does not sweep across the whole
				// world on a wrap.
				if (posY < 0) {
					posY += game.worldHeight;
					prevY += game.worldHeight;
				}
				if (posY > game.worldHeight) {
					posY -= game.worldHeight;
					prevY -= game.worldHeight;
				}
				updateHitBox();
				// Update animation frame and angle
				frame += timeSlice;
				// Rising tilts up to MAX_TILT/2 at FLAP_SPEED; falling at FLAP_SPEED gives
				// −TILT_LIMIT/2, clamped at −TILT_LIMIT.
				if (verticalSpeed > 0) {
					angle = (verticalSpeed / PlayerGoose.FLAP_SPEED) * PlayerGoose.MAX_TILT / 2;
				} else if (verticalSpeed < 0) {
					angle = (verticalSpeed / (PlayerGoose.FLAP_SPEED*2)) * PlayerGoose.TILT_LIMIT;
					if (angle < -PlayerGoose.TILT_LIMIT) {
						angle = -PlayerGoose.TILT_LIMIT;
					}
				}
				else {
					angle = 0;
				}
				// Switch to the dive animation when falling fast enough
				if (animation == game.spriteLibrary.vsBirdFlight && verticalSpeed <= PlayerGoose.MIN_VELOCITY/2) {
					// The dive starts only on the update whose animation.getKeyFrameIndex of the wrapped frame
					// matches that at 40% of the length.
					int finalFrame = animation.getKeyFrameIndex(animation.getAnimationDuration()*0.4f);
					if (animation.getKeyFrameIndex(frame%animation.getAnimationDuration()) == finalFrame) {
						animation = game.spriteLibrary.vsBirdDive;
						frame = prevFrame = 0;
					}
				}
				break;
			}
			// angle gains speedScale spread over travelDuration, so a full trip turns by
			// speedScale degrees before being zeroed on arrival.
			case GO_FORWARD: {
				travel += timeSlice;
				frame += timeSlice;
				if (frame >= frameLength) {
					frame = frameLength;
				}
				if (travel >= lane.driver.travelDuration) {
					travel = lane.driver.travelDuration;
					if (respawnPending) {
						angle = 0;
						animation = game.spriteLibrary.vsBirdRollVictory;
						frame = prevFrame = 0;
					} else {
						angle = 0;
					}
				} else {
					angle += speedScale * timeSlice / lane.driver.travelDuration;
				}
				// Eased fraction: with pow2Out, i 0.5 gives 0.75, so the actor covers three
				// quarters of the distance in half the time.
				float i = travel / lane.driver.travelDuration;
				Interpolation k = Interpolation.pow2Out;
				float getv = k.apply(i);
				posX =(startX + (lane.layer2.hero.x-startX)*getv);
				posY =(startY + (lane.layer2.hero.y-startY)*getv);
				break;
			}
			// pass falls from 1 to 0, moving posX from startX to 0 and posY from the startY field
			// to layer1.hero.y; the local startY shadows the field.
			case GO_BACK: {
				// Spawn particles at a fixed rate while moving back
				if (!returning) {
					tickTimer += timeSlice;
					// Subtracting the interval keeps the remainder, but at most one particle
					// spawns per update.
					if (tickTimer >= 0.014285714f) {
						tickTimer -= 0.014285714f;
						lane.particles.spawn(posX,posY);
					}
				}
				travel += timeSlice;
				frame += timeSlice;
				if (frame >= frameLength) {
					frame = frameLength;
				}
				if (travel >= lane.driver.travelDuration) {
					travel = lane.driver.travelDuration;
					if (respawnPending) {
						angle = 0;
						animation = game.spriteLibrary.vsBirdRollVictory;
						frame = prevFrame = 0;
					} else {
						angle = 0;
					}
				} else {
					angle += speedScale * timeSlice / lane.driver.travelDuration;
				}
				float i = travel / lane.driver.travelDuration;
				// Leaving accelerates with pow2In; returning decelerates with pow2Out.
				Interpolation k = returning ? Interpolation.pow2Out : Interpolation.pow2In;
				float pass = 1f - k.apply(i);
				float startY = lane.layer1.hero.y;
				posX = startX*pass;
				posY = startY + (this.startY -startY)*pass;
				break;
			}
			// Only timers advance here; position and angle stay put.
			case DEATH: {
				travel += timeSlice;
				frame += timeSlice;
				break;
			}
			case DEATH_VERSUS_ROCKET: {
				travel += timeSlice;
				frame += timeSlice;
				// Spins backwards at 1800 degrees per second.
				angle -= timeSlice * 360f * 5;
				break;
			}
		}
		// Java's remainder keeps the sign, so angle stays strictly between −360 and 360.
		angle %= 360;
	}
}
