/*
 * Shows a start light for versus mode as a traffic light hung on a chain. It drops in once the
 * match is ready, steps through red, yellow and green against the match countdown, then rises out
 * of view. load must be called first because it sets the state and the textures that update and
 * draw use. update moves the light and changes state, and draw renders the state's light at the
 * current position.
 */
package app.actor;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;

import app.game.GameScreen;

public class VersusStartLights {

	/**
	 * INIT means hidden above the screen; draw skips it.
	 */
	private enum StartLightsState {
		INIT,
		MOVE_DOWN,
		RED,
		YELLOW,
		GREEN,
		MOVE_UP
	}

	private TextureAtlas.AtlasRegion chainImage;
	private TextureAtlas.AtlasRegion ampelNone;
	private TextureAtlas.AtlasRegion ampelRed;
	private TextureAtlas.AtlasRegion ampelYellow;
	private TextureAtlas.AtlasRegion ampelGreen;
	private GameScreen game;
	private float lightX;
	private float lightY;
	/**
	 * Seconds since the last state change, reset on every transition.
	 */
	private float stateTime;
	private StartLightsState state;
	private boolean mirror;

	public VersusStartLights(GameScreen game, boolean mirror) {
		this.game = game;
		this.mirror = mirror;
	}

	public void load() {
		this.stateTime = 0.0f;
		this.lightX = 175.0f;
		this.lightY = this.game.worldHeight + 50.0f;
		this.chainImage = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/chain_large2");
		this.ampelNone = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ampel/ampel_none");
		this.ampelRed = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ampel/ampel_red");
		this.ampelYellow = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ampel/ampel_yellow");
		this.ampelGreen = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ampel/ampel_green");
		this.state = StartLightsState.INIT;
	}

	/**
	 * The chain is centred on the 75-wide light and starts 15 units below the light's top, so it
	 * seems to hold the light from above.
	 */
	public void draw(Rectangle clip) {
		if (this.game.mode != GameScreen.GameMode.VERSUS) {
			return;
		}
		if (this.state == StartLightsState.INIT) {
			return;
		}
		// draw chain
		float chainX = this.lightX + 37.5f - 12.5f;
		float chainY = this.lightY + 197.09999f - 15.0f;
		this.game.ghoulRenderer.drawRect(this.chainImage, chainX, chainY, 25.0f, 305.0f, clip);
		// draw light
		switch (this.state) {
		default:
			break;
		case MOVE_DOWN:
			this.game.ghoulRenderer.drawRect(this.ampelNone, this.lightX, this.lightY, 75.0f, 197.09999f, clip);
			break;
		case RED:
			this.game.ghoulRenderer.drawRect(this.ampelRed, this.lightX, this.lightY, 75.0f, 197.09999f, clip);
			break;
		case YELLOW:
			this.game.ghoulRenderer.drawRect(this.ampelYellow, this.lightX, this.lightY, 75.0f, 197.09999f, clip);
			break;
		case GREEN:
			this.game.ghoulRenderer.drawRect(this.ampelGreen, this.lightX, this.lightY, 75.0f, 197.09999f, clip);
			break;
		case MOVE_UP:
			this.game.ghoulRenderer.drawRect(this.ampelGreen, this.lightX, this.lightY, 75.0f, 197.09999f, clip);
			break;
		}
	}

	public void update(float delta) {
		if (this.game.mode != GameScreen.GameMode.VERSUS) {
			return;
		}
		this.stateTime += delta;
		final float lightTop = this.game.worldHeight + 50.0f;
		// Resting height of the light; lightTop is 50 above the world top.
		final float lightBottom = this.game.worldHeight / 2.0f + 20.0f + 50.0f;
		switch (this.state) {
		default:
			break;
		case INIT: {
			this.lightY = lightTop;
			// Fires only while replaysPaused is false and the match is ready. Setting the flag
			// also keeps INIT from firing again while it stays true.
			if (!this.game.versusMatch.replaysPaused && this.game.versusMatch.isReady()) {
				this.game.versusMatch.replaysPaused = true;
				this.state = StartLightsState.MOVE_DOWN;
				this.stateTime = 0.0f;
				this.game.soundManager.play("popup_half_down", true);
				this.game.soundManager.startVersus();
			}
			break;
		}
		case MOVE_DOWN: {
			float t = this.stateTime / 0.5f;
			if (t > 1.0f) {
				t = 1.0f;
			}
			// Drops with a bounce over 0.5 s. Red follows only after the drop finishes and 2 s or
			// less remain; until then the light waits at the bottom.
			float eased = Interpolation.bounceOut.apply(t);
			this.lightY = (lightTop - lightBottom) * (1.0f - eased) + lightBottom;
			if (t == 1.0f && this.game.versusMatch.getTimeRemaining() <= 2.0f) {
				this.state = StartLightsState.RED;
				this.stateTime = 0.0f;
				this.lightY = lightBottom;
				this.game.soundManager.play("dood1", false, 1f, 1.7f);
			}
			break;
		}
		case RED: {
			// Yellow at 1 s left, and green when the match reports time up.
			if (this.game.versusMatch.getTimeRemaining() <= 1.0f) {
				this.state = StartLightsState.YELLOW;
				this.stateTime = 0.0f;
				this.game.soundManager.play("dood1", false, 1f, 1.7f);
			}
			break;
		}
		case YELLOW: {
			if (this.game.versusMatch.isTimeUp()) {
				this.state = StartLightsState.GREEN;
				this.stateTime = 0.0f;
				this.game.soundManager.play("dood2", false, 1f, 1.7f);
			}
			break;
		}
		case GREEN: {
			// Green is held for 0.3 s before the light rises.
			if (this.stateTime >= 0.3f) {
				this.state = StartLightsState.MOVE_UP;
				this.stateTime = 0.0f;
				this.game.soundManager.play("popup_half_up", true);
			}
			break;
		}
		case MOVE_UP: {
			float t = this.stateTime / 0.5f;
			if (t > 1.0f) {
				t = 1.0f;
			}
			// Rises over 0.5 s with pow3 easing, then returns to INIT above the screen.
			float eased = Interpolation.pow3.apply(t);
			this.lightY = lightBottom + (lightTop - lightBottom) * eased;
			if (t == 1.0f) {
				this.state = StartLightsState.INIT;
				this.stateTime = 0.0f;
				this.lightY = lightTop;
			}
			break;
		}
		}
	}
}
