/*
 * Runs one lane of a side-by-side versus race and owns that lane's rider, controller, three level
 * generators, two cameras, particles, dash layer and rocket. start resets the race state, loads
 * levels 0 to 2 into the generators and arms a staggered slide-in. Every per-frame method returns
 * early until the lane is active and all three generators report ready; at that moment the rider
 * is set running once. tick advances physics and records progress, and update advances animation,
 * shake, the clip rectangle and the slide. render, draw and drawHud paint the world, the frame
 * bars and the name, ELO, distance and lives text.
 */
package app.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import app.game.FeatherEmitter;
import app.game.GameScreen;
import app.level.LevelGenerator;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.graphics.GL20;
import com.renneno.tap.tap.goose.premium.json.JVersusReplay;

import game.hazards.DashLayer;

import app.ui.Noise;

public class VersusPlayer {
	/**
	 * Lane 0, 1 or 2. It picks the vertical placement, the slide stagger and the badge; any other
	 * value falls into the last branch in render and gets no bars or badge.
	 */
	public final int laneIndex;
	private float laneWidth;
	private float laneHeight;
	/**
	 * layer1 to layer3 hold levels 0, 1 and 2 after start; layer2's levelLength is the reference
	 * for progress and for the nest position.
	 */
	public LevelGenerator layer1;
	public LevelGenerator layer2;
	public LevelGenerator layer3;
	public GhoulActor rider;
	public CharacterController driver;
	public FeatherEmitter particles;
	public VersusRocket rocket;
	/**
	 * stage starts at 1 and each stage is worth 20 steps in tick.
	 */
	public int stage;
	public int lives;
	public int maxStep;
	public float meters;
	/**
	 * The visible world rectangle of overlayCamera, rebuilt every update and passed to every draw
	 * call so off-screen items can be skipped.
	 */
	public Rectangle clipRect;
	public OrthographicCamera camera;
	/**
	 * Only this camera is shaken; camera keeps the backdrop steady.
	 */
	public OrthographicCamera overlayCamera;
	public float elapsed;
	public DashLayer frameBuffer;
	public JVersusReplay replay;
	/**
	 * Set by start and cleared by reset.
	 */
	private boolean active;
	/**
	 * Latch set by isReady once all three generators are ready; cleared only by start and reset.
	 */
	private boolean ready;
	public boolean endFlag;
	/**
	 * 0 to 1, sent as the shader's grayscale uniform; it rises at 0.5 per second once lives run
	 * out.
	 */
	private float grayAmount;
	private boolean slidingIn;
	private boolean slidingOut;
	private float slideTime;
	private float slideDelay;
	private GameScreen game;
	private String name;
	private Matrix4 transform;
	private Rectangle srcRect;
	private Rectangle dstRect;
	/**
	 * Screen x of the lane's left edge: -laneEnd while hidden, game.clipRect.x once slid in.
	 */
	private float slideOffset;
	/**
	 * Kept in 0..1; it is squared for intensity and decays at 3 per second.
	 */
	private float shakeAmount;
	private float shakeTime;
	/**
	 * Three random offsets into the noise function, so rotation, x and y shake move independently
	 * and differ between lanes.
	 */
	private double waveSeedA;
	private double waveSeedB;
	private double waveSeedC;
	/**
	 * Rest position of overlayCamera before the shake offset is added, set each update.
	 */
	private float shakeBaseX;
	private float shakeBaseY;

	/**
	 * Builds all owned objects for a lane of laneW by laneH world units; both cameras are y-up
	 * orthographic views of exactly one lane.
	 */
	public VersusPlayer(GameScreen game, int index, float laneW, float laneH) {
		this.layer1 = null;
		this.layer2 = null;
		this.layer3 = null;
		this.clipRect = new Rectangle();
		this.active = false;
		this.ready = false;
		this.endFlag = false;
		this.name = null;
		this.transform = new Matrix4();
		this.srcRect = new Rectangle();
		this.dstRect = new Rectangle();
		this.elapsed = 0.0f;
		this.shakeAmount = 0.0f;
		this.shakeTime = 0.0f;
		this.game = game;
		this.laneIndex = index;
		this.laneWidth = laneW;
		this.laneHeight = laneH;
		this.rider = new GhoulActor(game, this);
		this.driver = new CharacterController(game, this.rider, this);
		this.layer1 = new LevelGenerator(game, this);
		this.layer2 = new LevelGenerator(game, this);
		this.layer3 = new LevelGenerator(game, this);
		(this.camera = new OrthographicCamera(laneW, laneH)).setToOrtho(false, laneW, laneH);
		(this.overlayCamera = new OrthographicCamera(laneW, laneH)).setToOrtho(false, laneW, laneH);
		(this.frameBuffer = new DashLayer(game)).addQuad(0.0f, 0.0f, 0.0f, game.worldHeight);
		// The dash layer holds one quad at x 0 spanning the full world height.
		this.frameBuffer.drawDashes(true);
		this.particles = new FeatherEmitter(game);
		this.waveSeedA = MathUtils.random() * 1000000.0;
		this.waveSeedB = MathUtils.random() * 1000000.0;
		this.waveSeedC = MathUtils.random() * 1000000.0;
		this.rocket = new VersusRocket(game, true);
	}

	/**
	 * Offsets overlayCamera from its rest position by noise scaled by shakeAmount squared, then
	 * decays the amount. For example, shakeAmount 0.5 gives intensity 0.25, so the x and y offsets
	 * are 3.75 times the noise sample and the rotation is 1.25 times it. A full shake of 1 fades
	 * out in about a third of a second.
	 */
	private void updateShake(float delta) {
		this.shakeTime += delta;
		float intensity = this.shakeAmount * this.shakeAmount;
		if (intensity > 0.0f) {
			float rotationAngle = intensity * 5.0f * (float) Noise.sample(this.shakeTime * 20.0f, this.waveSeedA);
			float xOffset = intensity * 15.0f * (float) Noise.sample(this.shakeTime * 20.0f, this.waveSeedB);
			float yOffset = intensity * 15.0f * (float) Noise.sample(this.shakeTime * 20.0f, this.waveSeedC);
			this.overlayCamera.position.set(this.shakeBaseX + xOffset, this.shakeBaseY + yOffset, 0.0f);
			// rotate accumulates on the camera's vectors, which is why update resets up and
			// direction before each call.
			this.overlayCamera.rotate(rotationAngle);
		} else {
			this.overlayCamera.position.set(this.shakeBaseX, this.shakeBaseY, 0.0f);
		}
		// Decay happens after the offset is applied, so the first frame of a shake uses its full
		// strength.
		this.shakeAmount -= delta * 3.0f;
		if (this.shakeAmount < 0.0f) {
			this.shakeAmount = 0.0f;
		}
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Must run before the lane draws or ticks, since it sets replay, which drawHud reads, and the
	 * name. It does not touch the ready latch of the generators; the lane waits in isReady until
	 * they finish loading.
	 */
	public void start(JVersusReplay replay, int initialLives) {
		this.ready = false;
		this.active = true;
		this.endFlag = false;
		this.replay = replay;
		this.stage = 1;
		this.lives = initialLives;
		this.maxStep = 0;
		this.meters = 0.0f;
		this.rider.reset();
		// Level 0 goes into layer1, 1 into layer2 and 2 into layer3.
		this.game.levelFlow.placeLevel(1, this.layer2, false, false);
		this.game.levelFlow.placeLevel(2, this.layer3, false, false);
		this.game.levelFlow.placeLevel(0, this.layer1, false, false);
		this.slidingIn = true;
		this.slidingOut = false;
		this.slideTime = 0.0f;
		// Staggers the slide-in: lane 0 starts at once, lane 1 after 0.15 s, lane 2 after 0.3 s.
		this.slideDelay = this.laneIndex * 0.15f;
		this.slideOffset = -this.game.versusMatch.laneEnd;
		this.rocket.initialize();
		this.elapsed = 0.0f;
		this.grayAmount = 0.0f;
		// A replay with no name gets a default so the width loop below always has text to measure.
		if (replay.getName() == null) {
			replay.setName("flapo");
		}
		// Set once at least one character has been dropped, so the ellipsis is added only to names
		// that were shortened.
		boolean truncated = false;
		this.name = replay.getName();
		// shorten the name one character at a time until it fits the lane
		while (true) {
			this.game.fontMetrics.setText(this.game.versusFont, this.name);
			// The check runs before "..." is appended, so the final shortened text can be slightly
			// wider than laneSpan - 200. For example, if "abcdefgh" is too wide but "abcdefg"
			// fits, the result is "abcdefg...".
			if (this.game.fontMetrics.width < this.game.versusMatch.laneSpan - 200.0f) {
				if (truncated) {
					this.game.textBuilder.clear();
					this.game.textBuilder.append(this.name).append("...");
					this.name = this.game.textBuilder.toString();
				}
				break;
			}
			this.game.textBuilder.clear();
			this.game.textBuilder.append(this.name);
			// Drops the last character.
			this.name = this.game.textBuilder.substring(0, this.name.length() - 1);
			// Stops below 5 characters without an ellipsis, even if the name still does not fit.
			if (this.name.length() < 5) {
				break;
			}
			truncated = true;
		}
	}

	/**
	 * Steps the obstacles of all three generators using the driver's idle ticks and progress
	 * values, then smooths the rider's drawn position.
	 */
	public void updateBackdrop(float delta) {
		if (!this.active) {
			return;
		}
		if (!this.isReady()) {
			return;
		}
		this.layer1.updateObstacles(delta, this.driver.idleTicks, this.driver.progressOffset, this.driver.progress);
		this.layer2.updateObstacles(delta, this.driver.idleTicks, this.driver.progressOffset, this.driver.progress);
		this.layer3.updateObstacles(delta, this.driver.idleTicks, this.driver.progressOffset, this.driver.progress);
		this.rider.interpolate(delta);
	}

	public boolean isOutOfLives() {
		return this.lives <= 0;
	}

	/**
	 * Promotes ready on the first call where all three generators are ready and starts the rider
	 * running on that same call only. Every guarded method calls this, so whichever runs first
	 * triggers the start.
	 */
	public boolean isReady() {
		boolean wasReady = this.ready;
		if (!wasReady && this.layer1.ready && this.layer2.ready && this.layer3.ready) {
			this.ready = true;
		}
		if (!wasReady && this.ready) {
			this.rider.setRunning(true);
		}
		return this.ready;
	}

	/**
	 * Starts the staggered slide-out (0.1 s per lane index) from the current screen edge. It has
	 * no effect before the lane is active and ready, and it cancels any slide-in in progress.
	 */
	public void finish() {
		if (!this.active) {
			return;
		}
		if (!this.isReady()) {
			return;
		}
		this.slidingIn = false;
		this.slidingOut = true;
		this.slideTime = 0.0f;
		this.slideDelay = this.laneIndex * 0.1f;
		this.slideOffset = this.game.clipRect.x;
	}

	/**
	 * Draws the lane in two passes: the backdrop with the steady camera, then the world with the
	 * shaken overlayCamera, clipped to the lane's screen rectangle. Each pass builds projection ×
	 * scale × translate × view into transform.
	 */
	public void render() {
		if (!this.active) {
			return;
		}
		if (!this.isReady()) {
			return;
		}
		this.game.versusShader.setUniformf("grayscale", this.grayAmount);
		// normal alpha blending
		this.game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		this.game.batch.enableBlending();
		// scaleY maps 1080 units onto versusMatch.laneWidth; scaleX adds the lane-to-world width
		// ratio.
		float scaleX = this.game.versusMatch.laneWidth / 1080.0f * (this.laneWidth / this.game.worldWidth);
		float scaleY = this.game.versusMatch.laneWidth / 1080.0f;
		// The translation is applied after the scale in the matrix, so offsets are multiplied by
		// 1080/laneWidth to cancel the vertical scale and land in world units.
		float offsetLeft = (-this.game.worldWidth / 2.0f + this.game.versusMatch.laneSpan / 2.0f + this.slideOffset)
				* (1080.0f / this.game.versusMatch.laneWidth);
		// Lane 0 is shifted up by half the world height minus half a lane, lane 1 stays centred,
		// and lane 2 is shifted down by the same amount.
		float offsetRight = (this.laneIndex == 0
				? (this.game.worldHeight / 2.0f - this.game.versusMatch.laneWidth / 2.0f)
				: (this.laneIndex == 1 ? 0.0f
						: (-this.game.worldHeight / 2.0f + this.game.versusMatch.laneWidth / 2.0f)));
		offsetRight *= (1080.0f / this.game.versusMatch.laneWidth);
		this.transform.set(this.camera.projection);
		this.transform.scale(scaleX, scaleY, 1.0f);
		this.transform.translate(offsetLeft, offsetRight, 0.0f);
		this.transform.mul(this.camera.view);
		this.game.batch.setProjectionMatrix(this.transform);
		this.game.batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		this.game.batch.begin();
		this.layer2.renderVersusBackdrop(this.laneWidth, this.laneHeight);
		this.game.batch.end();
		this.transform.set(this.overlayCamera.projection);
		this.transform.scale(scaleX, scaleY, 1.0f);
		this.transform.translate(offsetLeft, offsetRight, 0.0f);
		this.transform.mul(this.overlayCamera.view);
		this.game.batch.setProjectionMatrix(this.transform);
		this.game.batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		this.game.batch.begin();
		// Lane rectangle on screen, stacked bottom-up with a 20-unit gap: lane 2 at y 0, lane 1 at
		// laneWidth+20, and lane 0 at twice that.
		this.srcRect.set(this.slideOffset, (2 - this.laneIndex) * (this.game.versusMatch.laneWidth + 20.0f),
				this.game.versusMatch.laneSpan, this.game.versusMatch.laneWidth);
		// Converts the lane rectangle to screen pixels through the world camera and viewport so
		// the scissor test confines all following drawing to this lane.
		ScissorStack.calculateScissors(this.game.worldCamera, this.game.viewport.getScreenX(), this.game.viewport.getScreenY(), this.game.viewport.getScreenWidth(),
				this.game.viewport.getScreenHeight(), this.game.batch.getTransformMatrix(), this.srcRect, this.dstRect);
		ScissorStack.pushScissors(this.dstRect);
		// Draw order is layering: each group is painted over the ones before it, with the rider,
		// nest, rocket and particles on top.
		this.layer1.renderTiles(this.clipRect);
		this.layer2.renderTiles(this.clipRect);
		this.layer3.renderTiles(this.clipRect);
		// Once the rider passes the middle of the world, the dash layer is drawn at the next
		// level's scroll position instead of 0.
		float starX = (this.rider.drawX > this.game.worldWidth / 2.0f) ? this.game.nextLevel.scrollX : 0.0f;
		this.frameBuffer.render(this.clipRect, starX);
		this.layer1.renderPipes(this.clipRect);
		this.layer2.renderPipes(this.clipRect);
		this.layer3.renderPipes(this.clipRect);
		this.layer1.renderForeground(this.clipRect);
		this.layer2.renderForeground(this.clipRect);
		this.layer3.renderForeground(this.clipRect);
		this.layer1.renderSaws(this.clipRect);
		this.layer2.renderSaws(this.clipRect);
		this.layer3.renderSaws(this.clipRect);
		// Sprite animation advances here with the frame delta from Gdx.graphics, not with the
		// delta passed to update or tick.
		float dt = Gdx.graphics.getDeltaTime();
		this.layer1.updateSprites(dt, this.clipRect);
		this.layer2.updateSprites(dt, this.clipRect);
		this.layer3.updateSprites(dt, this.clipRect);
		this.layer1.renderRockets(this.clipRect);
		this.layer2.renderRockets(this.clipRect);
		this.layer3.renderRockets(this.clipRect);
		this.rider.draw(this.clipRect);
		// Places the nest at the end of layer2's level once the rider is past the middle,
		// otherwise at 0.
		float trackOffset = (this.rider.drawX > this.game.worldWidth / 2.0f) ? this.layer2.levelLength : 0.0f;
		// nest on top, pipe segments stacked below it down to the bottom
		TextureAtlas.AtlasRegion nestTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("nest_vs/nest");
		TextureAtlas.AtlasRegion pipeTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("nest_vs/nest_pipe");
		// Nest and pipe are 350 wide and keep their atlas aspect ratios.
		float nestW = 350;
		float nestH = (float) nestTex.originalHeight / nestTex.originalWidth * 350;
		// The nest's top edge stays at 531.36 whatever its height.
		float nestY = 466.36362f - nestH + 65;
		// Centres the 350-wide nest at trackOffset - 10.
		float nestX = (-175 + trackOffset) + -10;
		this.game.ghoulRenderer.drawFlippedRect(nestTex, nestX, nestY, nestW, nestH, true, false, this.clipRect);
		float pipeH = (float) pipeTex.originalHeight / pipeTex.originalWidth * 350;
		// Enough pipe segments to pass y 0. For example, nestY 400 and pipeH 150 give 3 segments,
		// with the lowest starting at -50.
		int pipeCount = (int) (nestY / pipeH) + 1;
		for (int i = 0; i < pipeCount; i++) {
			nestY -= pipeH;
			this.game.ghoulRenderer.drawFlippedRect(pipeTex, nestX, nestY, nestW, pipeH, true, false, this.clipRect);
		}

		this.rocket.render(this.clipRect, true);
		this.particles.render(this.clipRect);
		// Flush while the scissor is still pushed; otherwise sprites still queued in the batch
		// would be drawn after the clip is removed.
		this.game.batch.flush();
		ScissorStack.popScissors();
		this.game.batch.end();
	}

	/**
	 * Draws the frame bars around the lane in world coordinates. It neither begins nor ends the
	 * batch, so the caller must have one open.
	 */
	public void draw(float verticalOffset) {
		if (!this.active) {
			return;
		}
		if (!this.isReady()) {
			return;
		}
		float barLength = this.game.versusMatch.laneSpan;
		final TextureAtlas.AtlasRegion vertBar = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_bar_vert-2");
		final TextureAtlas.AtlasRegion horizBar = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_bar_horiz");
		// Lane 0 ignores verticalOffset; lanes 1 and 2 move with it. Lane 2 gets only a shorter
		// vertical bar (laneWidth+4 instead of laneWidth+26) and no horizontal bar.
		if (this.laneIndex == 0) {
			this.game.ghoulRenderer.drawRect(vertBar, this.slideOffset + barLength - 4.0f,
					this.game.worldHeight - (this.game.versusMatch.laneWidth + 20.0f) - 2.0f - 2.0f, 24.0f,
					this.game.versusMatch.laneWidth + 20.0f + 4.0f + 2.0f, null);
			this.game.ghoulRenderer.drawRect(horizBar, this.slideOffset - 2.0f,
					this.game.worldHeight - (this.game.versusMatch.laneWidth + 20.0f) - 4.0f,
					this.game.versusMatch.laneSpan + 4.0f, 30.0f, null);
		} else if (this.laneIndex == 1) {
			this.game.ghoulRenderer.drawRect(vertBar, this.slideOffset + barLength - 4.0f,
					this.game.worldHeight - (this.game.versusMatch.laneWidth + 20.0f) - 2.0f + verticalOffset - 2.0f,
					24.0f, this.game.versusMatch.laneWidth + 20.0f + 4.0f + 2.0f, null);
			this.game.ghoulRenderer.drawRect(horizBar, this.slideOffset - 2.0f,
					this.game.worldHeight - (this.game.versusMatch.laneWidth + 20.0f) - 4.0f + verticalOffset,
					this.game.versusMatch.laneSpan + 4.0f, 30.0f, null);
		} else if (this.laneIndex == 2) {
			this.game.ghoulRenderer.drawRect(vertBar, this.slideOffset + barLength - 4.0f,
					this.game.worldHeight - this.game.versusMatch.laneWidth - 2.0f + verticalOffset, 24.0f,
					this.game.versusMatch.laneWidth + 4.0f, null);
		}
		// When the game's clip starts right of 0, a notch fills the gap to the left of the lane,
		// at least 80 wide and overlapping the lane by 5.
		if (this.game.clipRect.x > 0.0f) {
			float notchLength = this.game.clipRect.x;
			if (notchLength < 80.0f) {
				notchLength = 80.0f;
			}
			final TextureAtlas.AtlasRegion notchTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_bar_notch");
			this.game.ghoulRenderer.drawRect(notchTex, this.slideOffset - notchLength,
					this.game.worldHeight - (this.game.versusMatch.laneWidth + 20.0f) + verticalOffset,
					notchLength + 5.0f, this.game.versusMatch.laneWidth + 20.0f, null);
		}
	}

	/**
	 * Opens its own batch with the world camera and draws the paper card, lane badge, name, ELO,
	 * best distance in steps and lives with an icon.
	 */
	public void drawHud(float verticalOffset) {
		if (!this.active) {
			return;
		}
		if (!this.isReady()) {
			return;
		}
		this.game.versusShader.setUniformf("grayscale", this.grayAmount);
		this.game.batch.setProjectionMatrix(this.game.worldCamera.combined);
		this.game.batch.begin();
		float barLength = this.game.versusMatch.laneSpan;
		final TextureAtlas.AtlasRegion paper = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_paper");
		// Lane 0's card sits 5 lower and other lanes 5 higher; the distance, lives and icon use
		// the same shift.
		float paperY = (this.laneIndex == 0 ? -5.0f : 5.0f);
		this.game.ghoulRenderer.drawRect(paper, this.slideOffset + barLength - 150.0f + 15.0f + -5.0f,
				this.game.worldHeight - 100.0f + verticalOffset + paperY, 150.0f, 100.0f, null);
		final TextureAtlas.AtlasRegion batch2 = ((this.laneIndex == 0) ? (TextureAtlas.AtlasRegion) this.game.skin.getRegion("versus/batch1")
				: ((this.laneIndex == 1) ? (TextureAtlas.AtlasRegion) this.game.skin.getRegion("versus/batch2")
						: ((this.laneIndex == 2) ? (TextureAtlas.AtlasRegion) this.game.skin.getRegion("versus/batch3") : null)));
		// Measures the name so the badge sits 5 units right of its end.
		this.game.fontMetrics.setText(this.game.versusFont, this.name);
		this.game.ghoulRenderer.drawRect(batch2, this.slideOffset + this.game.fontMetrics.width + 5.0f,
				this.game.worldHeight - 40.0f + verticalOffset, 32.0f, 32.0f, null);
		this.game.versusFont.draw(this.game.batch, this.name, this.slideOffset + 5.0f,
				this.game.worldHeight - 5.0f + verticalOffset + 1.0f);
		this.game.textBuilder.clear();
		this.game.textBuilder.append("ELO: ").append(this.replay.getElo());
		this.game.versusFont.draw(this.game.batch, this.game.textBuilder.toString(), this.slideOffset + 5.0f,
				this.game.worldHeight - 5.0f + verticalOffset - 40.0f + 1.0f);
		this.game.textBuilder.clear();
		String txt = this.game.textBuilder.append(this.maxStep).append("m").toString();
		this.game.fontMetrics.setText(this.game.versusFont, txt);
		this.game.versusFont.draw(this.game.batch, txt,
				this.slideOffset + this.game.versusMatch.laneSpan - this.game.fontMetrics.width / 2.0f - 33.333332f - 50.0f
						+ 15.0f + 15.0f + -5.0f,
				this.game.worldHeight - 5.0f + verticalOffset - 5.0f + paperY);
		this.game.textBuilder.clear();
		// fontMetrics keeps the width of this lives text, and the icon below is placed left of it
		// using that width.
		txt = this.game.textBuilder.append("x").append(this.lives).toString();
		this.game.fontMetrics.setText(this.game.versusFont, txt);
		this.game.versusFont.draw(this.game.batch, txt,
				this.slideOffset + this.game.versusMatch.laneSpan - this.game.fontMetrics.width - 33.333332f + 15.0f - 5.0f
						+ 15.0f + -5.0f,
				this.game.worldHeight - 5.0f + verticalOffset - 40.0f - 5.0f + paperY);
		final TextureAtlas.AtlasRegion twoGirl = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_no_lives/geese1");
		this.game.ghoulRenderer.drawRect(twoGirl,
				this.slideOffset + this.game.versusMatch.laneSpan - this.game.fontMetrics.width - 70.0f + 15.0f + 2.0f
						- 33.333332f + 15.0f - 5.0f + 15.0f + -5.0f,
				this.game.worldHeight - 5.0f + verticalOffset - 40.0f - 60.0f + 5.0f - 10.0f + 5.0f - 2.0f - 5.0f
						+ paperY,
				70.0f, 70.0f, null);
		this.isOutOfLives();
		this.game.batch.end();
	}

	/**
	 * Stops the lane and clears the ready latch. Only the driver's score and idle ticks are zeroed
	 * here; everything else is reset by the next start.
	 */
	public void reset() {
		this.active = false;
		this.ready = false;
		this.driver.score = 0;
		this.driver.idleTicks = 0;
	}

	/**
	 * Shakes add up but are capped at 1, so repeated hits cannot push the intensity past 1.
	 */
	public void addShake(float amount) {
		this.shakeAmount += amount;
		if (this.shakeAmount > 1.0f) {
			this.shakeAmount = 1.0f;
		}
	}

	/**
	 * Per-frame animation. The order matters: the camera rest position is set and shaken before
	 * update, and clipRect is then derived from the shaken position.
	 */
	public void update(float delta) {
		if (!this.active) {
			return;
		}
		if (!this.isReady()) {
			return;
		}
		this.layer1.updateRockets(delta, this.rider.state);
		this.layer2.updateRockets(delta, this.rider.state);
		this.layer3.updateRockets(delta, this.rider.state);
		this.particles.update(delta);
		this.layer1.updateInput(delta, this.rider.state);
		this.layer2.updateInput(delta, this.rider.state);
		this.layer3.updateInput(delta, this.rider.state);
		this.rocket.updateBob(delta);
		// Restores the unrotated orientation so updateShake's rotate applies to a clean camera
		// each frame instead of compounding.
		this.overlayCamera.up.set(0.0f, 1.0f, 0.0f);
		this.overlayCamera.direction.set(0.0f, 0.0f, -1.0f);
		// Centres the camera a quarter lane ahead of the rider, so the rider sits a quarter of the
		// lane from its left edge.
		this.shakeBaseX = this.rider.drawX + this.laneWidth / 4.0f;
		this.shakeBaseY = this.laneHeight / 2.0f;
		this.updateShake(delta);
		this.overlayCamera.update();
		// Axis-aligned view rectangle around the camera position; rotation from the shake is not
		// included.
		this.clipRect.set(this.overlayCamera.position.x - this.laneWidth / 2.0f * 1.0f,
				this.overlayCamera.position.y - this.laneHeight / 2.0f * 1.0f, this.laneWidth * 1.0f,
				this.laneHeight * 1.0f);
		// After the stagger delay, moves from -laneEnd to game.clipRect.x over 0.5 s with pow3Out.
		// At 0.25 s, t is 0.5 and eased is 0.875. The clamp matters because pow3Out keeps growing
		// past t = 1, and the exact 1.0 is what ends the slide.
		if (this.slidingIn) {
			if (this.slideDelay > 0.0f) {
				this.slideDelay -= delta;
			} else {
				this.slideTime += delta;
				float t = this.slideTime / 0.5f;
				float eased = Interpolation.pow3Out.apply(t);
				if (eased > 1.0f) {
					eased = 1.0f;
				}
				this.slideOffset = -this.game.versusMatch.laneEnd
						+ eased * (this.game.versusMatch.laneEnd + this.game.clipRect.x);
				if (eased == 1.0f) {
					this.slidingIn = false;
				}
			}
		}
		// Leaves over 0.3 s with pow3In, starting slowly and ending at -laneEnd.
		if (this.slidingOut) {
			if (this.slideDelay > 0.0f) {
				this.slideDelay -= delta;
			} else {
				this.slideTime += delta;
				float t = this.slideTime / 0.3f;
				float eased = Interpolation.pow3In.apply(t);
				if (eased > 1.0f) {
					eased = 1.0f;
				}
				this.slideOffset = this.game.clipRect.x
						- eased * (this.game.versusMatch.laneEnd + this.game.clipRect.x);
				if (eased == 1.0f) {
					this.slidingOut = false;
				}
			}
		}
		// In versus outside a mode transition, a lane at rest follows game.clipRect.x every frame.
		if (this.game.mode == GameScreen.GameMode.VERSUS
				&& this.game.gameState != GameScreen.GameState.TRANSITION_MODE) {
			if (!this.slidingIn && !this.slidingOut) {
				this.slideOffset = this.game.clipRect.x;
			}
		}
		// Grays the lane over 2 s once lives reach 0; elapsed then counts the seconds since that
		// moment.
		if (this.isOutOfLives()) {
			this.grayAmount += delta / 2.0f;
			if (this.grayAmount > 1.0f) {
				this.grayAmount = 1.0f;
			}
			this.elapsed += delta;
		}
	}

	/**
	 * Fixed simulation step. The driver moves first, then the generators react to its step and hit
	 * and stop flags, then the rocket and rider update, and finally the driver's state.
	 */
	public void tick(float delta) {
		if (!this.active) {
			return;
		}
		if (!this.isReady()) {
			return;
		}
		this.driver.updateMovement(delta);
		this.layer1.onStateChange(delta, this.rider.state, this.driver.stepDelta, this.driver.hitFlag,
				this.driver.stopFlag);
		this.layer2.onStateChange(delta, this.rider.state, this.driver.stepDelta, this.driver.hitFlag,
				this.driver.stopFlag);
		this.layer3.onStateChange(delta, this.rider.state, this.driver.stepDelta, this.driver.hitFlag,
				this.driver.stopFlag);
		this.rocket.updatePhysics(delta, this.rider.state);
		this.rider.update(delta);
		this.driver.updateState(delta);
		// Each stage counts as 20 steps. For example, stage 3 with the rider halfway along gives
		// 40 + 10 = 50. maxStep and meters only ever increase.
		float progressDelta = this.rider.posX / this.layer2.levelLength * 20.0f;
		int newSteps = (this.stage - 1) * 20 + (int) progressDelta;
		if (newSteps > this.maxStep) {
			this.maxStep = newSteps;
		}
		// meters keeps the fractional part; maxStep is the truncated whole-step count shown in the
		// HUD.
		float newProgress = (this.stage - 1) * 20.0f + progressDelta;
		if (newProgress > this.meters) {
			this.meters = newProgress;
		}
	}
}
