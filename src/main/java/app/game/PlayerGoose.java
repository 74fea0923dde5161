/*
 * Simulates and draws the player's goose. update advances it one step according to the screen's
 * game state: flap-and-gravity physics while playing, and eased moves toward or away from a
 * level's hero otherwise. interpolate and render then draw it between the previous and current
 * step. checkCollision tests a hitbox circle against the active level's pipes, saws, spike bars,
 * laser reels, rockets, nearby solid grid cells and hero. Position, angle and animation time are
 * kept as previous and current pairs, so update must run before interpolate. Vertical position
 * wraps inside worldHeight.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.hazard.PipeObstacle;
import app.hazard.Reel;
import app.hazard.Rocket;
import app.hazard.Saw;
import app.hazard.SpikeBar;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

public class PlayerGoose {
    public static float SCROLL_SPEED = 450;
    public static float MIN_VELOCITY = -1400; // Maximum downward speed
    /**
     * Worked example: a flap sets velocity to 880, which gravity cancels after 880 / 3306.24 ≈
     * 0.27 of dt time, for a climb of 880² / (2 × 3306.24) ≈ 117 units before the fall starts.
     */
    public static float GRAVITY = 3306.2397f; // Downward acceleration due to gravity
    public static float FLAP_SPEED = 880; // Upward velocity applied when flapping
    public static float MAX_TILT = 90; // Maximum tilt angle when moving up
    public static float TILT_LIMIT = 125; // Maximum tilt angle when moving down
    /**
     * Centre offset (-6, 9) from posX/posY with radius 18; the grid test covers the circle with a
     * 3×3 cell neighbourhood only while this radius is no larger than baseWidth.
     */
    public static Circle HITBOX_OFFSET = new Circle(-6, 9, 18); // Offset for the player's collision hitbox
    public static float WIDTH = 250f / 2, HEIGHT = 135.8f;

    private GameScreen game; // Reference to the main game screen for context data
    public Circle hitbox = new Circle(); // Collision hitbox
    /**
     * Each update copies posX, posY, angle and animTime into the prev fields before changing them,
     * and interpolate blends each pair into the render fields.
     */
    public float animTime, prevAnimTime, posX, posY, prevX, angle, renderX, renderY, progress;
    private float renderAnimTime, prevY, prevAngle, renderAngle;
    private float verticalVelocity = 0;
    public float pauseTimer; // Counts down while holding before switching to the idle animation
    public float startX, startY, trailTimer, spinSpeed, pushBack;
    public boolean transitioning = false, reversed, holding = false, collided = false; // Flag indicating whether the player has collided
    public TextureAtlas.AtlasRegion frame;
    private int variant;
    public Animation<TextureAtlas.AtlasRegion> animation;
    private Animation<TextureAtlas.AtlasRegion> savedAnimation;
    /**
     * animLength holds 5/12 of flyAnim's duration: the time the fly animation restarts at after
     * transitions and idle, and the cap on animTime during eased moves.
     */
    private float animLength, savedFrameTime;
    private final float SHIELD_MAX_TIME = 1.75f;
    private float shieldTime = 0;
    public int versusCounter = 0;
    /** Set by NestPanel once the level ranking is saved. */
    public boolean saveRequested;
    private float fallSpeedCap = 15f;
    private Rectangle hitRect = new Rectangle();

    public PlayerGoose(app.game.GameScreen game) {
        this.game = game;
    }

    private void updateHitbox() {
        hitbox.set(posX + HITBOX_OFFSET.x, posY + HITBOX_OFFSET.y, HITBOX_OFFSET.radius);
    }

    public boolean checkCollision() {
        // While shieldTime is positive in LEVEL mode no hit is reported at all; in other modes the
        // shield has no effect on collisions.
        if (shieldTime > 0 && game.mode == GameScreen.GameMode.LEVEL) return false;
        hitbox.set(posX + HITBOX_OFFSET.x, posY + HITBOX_OFFSET.y, HITBOX_OFFSET.radius);
        for (PipeObstacle topPipe : game.activeLevel.pipes.staticPipes) {
            if (topPipe.collidesWith(hitbox, 0)) return true;
        }
        for (PipeObstacle bottomPipe : game.activeLevel.pipes.normalPipes) {
            if (bottomPipe.collidesWith(hitbox, 0)) return true;
        }
        for (Saw saw : game.activeLevel.saws.saws) {
            if (saw.collidesWith(hitbox, 0)) return true;
        }
        for (SpikeBar spikeBar : game.activeLevel.spikes.items) {
            if (spikeBar.collidesWith(hitbox, 0)) return true;
        }
        for (Reel reel : game.activeLevel.lasers.reels) {
            if (reel.collidesWith(hitbox, 0)) return true;
        }
        for (Rocket rocket : game.activeLevel.rockets.rockets) {
            if (rocket.collides(hitbox, 0)) return true;
        }
        // Cell indices come from the hitbox centre divided by baseWidth and truncated; e.g. with
        // baseWidth 50 and centre x 130 the column is 2, so columns 1 to 3 are tested, and cells
        // outside the grid are skipped by the bounds check.
        int startX = (int) ((posX + HITBOX_OFFSET.x) / game.baseWidth);
        int startY = (int) ((posY + HITBOX_OFFSET.y) / game.baseWidth);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetY = -1; offsetY <= 1; offsetY++) {
                int cellX = startX + offsetX;
                int cellY = startY + offsetY;
                if (cellX >= 0 && cellX < game.activeLevel.solidGrid.getWidth() && cellY >= 0 && cellY < game.activeLevel.solidGrid.getHeight() && game.activeLevel.solidGrid.get(cellX, cellY) == 1) {
                    hitRect.set(cellX * game.baseWidth, cellY * game.baseWidth, game.baseWidth, game.baseWidth);
                    if (Intersector.overlaps(hitbox, hitRect)) return true;
                }
            }
        }
        if (game.activeLevel.hero.collidesWith(hitbox)) return true;
        return false;
    }

    public void interpolate(float alpha) {
        // Linear blend of the previous and current step: alpha 0 gives the previous value and 1
        // the current, e.g. prevX 100, posX 108 and alpha 0.25 give renderX 102.
        renderX = posX * alpha + prevX * (1f - alpha);
        renderY = posY * alpha + prevY * (1f - alpha);
        renderAngle = app.ui.MathUtils.bounce(prevAngle, angle, 360, alpha);
        renderAnimTime = app.ui.MathUtils.bounce(prevAnimTime, animTime, animation.getAnimationDuration(), alpha);
    }

    public void render() {
        TextureAtlas.AtlasRegion frame = animation.getKeyFrame(renderAnimTime);
        this.frame = frame;
        float offset = 0;
        float originX, originY;
        // The pivot is the sprite centre during GO_FORWARD, during GO_BACK when reversed, and for
        // flyOutAnim; otherwise it is (0.425, 0.575) of the frame, the same pivot ReplayGoose
        // always uses.
        if (game.gameState != GameScreen.GameState.GO_FORWARD && (game.gameState != GameScreen.GameState.GO_BACK || !reversed)) {
            if (animation != game.spriteLibrary.flyOutAnim) {
                originX = 0.425f;
                originY = 0.575f;
            } else {
                game.spriteLibrary.flyOutAnim.getAnimationDuration();
                originX = 0.5f;
                originY = 0.5f;
            }
        } else {
            originX = 0.5f;
            originY = 0.5f;
        }
        // Three copies, one worldHeight apart, keep the sprite visible at both edges while it
        // crosses the vertical wrap.
        game.ghoulRenderer.drawFlipped(frame, renderX - WIDTH / 2 + offset, renderY - HEIGHT / 2 + offset, WIDTH, HEIGHT, originX, originY, false, false, renderAngle, game.viewRect);
        game.ghoulRenderer.drawFlipped(frame, renderX - WIDTH / 2 + offset, renderY - HEIGHT / 2 + offset + game.worldHeight, WIDTH, HEIGHT, originX, originY, false, false, renderAngle, game.viewRect);
        game.ghoulRenderer.drawFlipped(frame, renderX - WIDTH / 2 + offset, renderY - HEIGHT / 2 + offset - game.worldHeight, WIDTH, HEIGHT, originX, originY, false, false, renderAngle, game.viewRect);
    }

    public void renderShield(float alpha) {
        if (shieldTime <= 0 || game.mode != GameScreen.GameMode.LEVEL) {
            game.batch.setColor(1, 1, 1, 1);
            return;
        }
        // strength falls linearly from 1 at shieldTime 1.75 to 0. Below 0.5, which is under 0.875
        // remaining, it is halved on random calls so the shield flickers; e.g. 0.7 left gives 0.4
        // or 0.2.
        float strength = shieldTime / SHIELD_MAX_TIME;
        if (strength < 0.5f && MathUtils.randomBoolean()) strength /= 2f;
        game.batch.setColor(1, 1, 1, strength * alpha);
        TextureAtlas.AtlasRegion t = (TextureAtlas.AtlasRegion) game.skin.getRegion("entity/shield");
        float offset = 5;
        float size = 190;
        float hs = size / 2;
        game.ghoulRenderer.drawRect(t, renderX - hs - offset, renderY - hs + offset, size, size, game.viewRect);
        game.ghoulRenderer.drawRect(t, renderX - hs - offset, renderY - hs + offset + game.worldHeight, size, size, game.viewRect);
        game.ghoulRenderer.drawRect(t, renderX - hs - offset, renderY - hs + offset - game.worldHeight, size, size, game.viewRect);
        game.batch.setColor(1, 1, 1, 1);
    }

    public void resume() {
        game.gameState = app.game.GameScreen.GameState.INGAME_PLAYING;
        // Only downward velocity is halved on resume, e.g. -1400 becomes -700, while upward
        // velocity is kept as it was.
        if (verticalVelocity < 0) verticalVelocity /= 2f;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * resetX true places the goose at x 0 at the previous level hero's height with zero velocity.
     * resetX false keeps its motion and only shifts posX back by one level length, e.g. 5230 with
     * levelLength 5000 becomes 230.
     */
    public void respawn(boolean resetX) {
        if (resetX) {
            posX = 0;
            posY = game.previousLevel.hero.y;
            verticalVelocity = 0;
            if (!transitioning) {
                // The fly animation is restarted unless a transition animation is playing.
                // prevAnimTime is synced only when the animation actually changed, so
                // interpolation never blends times from two different animations.
                boolean modified = animation != game.spriteLibrary.flyAnim;
                animation = game.spriteLibrary.flyAnim;
                animTime = animLength = (animation.getAnimationDuration() * 0.41666666f);
                if (modified) prevAnimTime = animTime;
            }
        } else {
            posX -= game.activeLevel.levelLength;
        }
        updateHitbox();
        game.hudPanel.refresh();
        collided = false;
        game.hudPanel.needsRedraw = true;
        if (variant == 0) game.soundManager.stop();
        else game.soundManager.resume();
        if (game.mode == GameScreen.GameMode.VERSUS && game.versusMatch.livesStart > 0) game.versusRocket.start();
    }

    public void initPosition() {
        posX = 0;
        posY = game.worldHeight / 2f;
        animation = game.spriteLibrary.flyAnim;
        animTime = animLength = (animation.getAnimationDuration() * 0.41666666f);
        prevAnimTime = animTime;
        updateHitbox();
        game.hudPanel.refresh();
        collided = false;
        game.hudPanel.needsRedraw = true;
        animTime = 0;
    }

    public void saveState() {
        savedAnimation = animation;
        savedFrameTime = animTime;
    }

    /**
     * Runs one step of dt. The prev fields are copied first so interpolate can blend from them.
     * The current GameScreen state then picks the behaviour. At the end angle is folded with %,
     * which keeps its sign, so it stays within (-360, 360).
     */
    public void update(float dt) {
        prevX = posX;
        prevY = posY;
        prevAngle = angle;
        prevAnimTime = animTime;
        GameScreen g = game;
        if (g.mode == GameScreen.GameMode.VERSUS && g.versusMatch.isTimeUp() && g.versusMatch.isReady()) ++versusCounter;
        switch (g.gameState) {
            // In these states the goose stays level. A transition animation plays once and then
            // hands back to flyAnim at animLength. Holding counts pauseTimer down and then
            // switches to idleAnim, which also plays once before flyAnim resumes.
            case TRANSITION_MODE, INIT:
                shieldTime -= dt;
                if (transitioning) {
                    animTime += dt;
                    if (animTime >= animation.getAnimationDuration()) {
                        animation = g.spriteLibrary.flyAnim;
                        animTime = prevAnimTime = animLength;
                        transitioning = false;
                    }
                }
                if (holding && animation == g.spriteLibrary.flyAnim) {
                    pauseTimer -= dt;
                    if (pauseTimer <= 0) {
                        holding = false;
                        animation = g.spriteLibrary.idleAnim;
                        animTime = 0;
                        prevAnimTime = 0;
                    }
                }
                if (animation == g.spriteLibrary.idleAnim) {
                    animTime += dt;
                    if (animTime >= animation.getAnimationDuration()) {
                        animation = g.spriteLibrary.flyAnim;
                        animTime = prevAnimTime = animLength;
                    }
                }
                angle = 0;
                break;
            case INGAME_PLAYING:
                shieldTime -= dt;
                // g.running acts as a pending flap request that is cleared here, so each time it
                // is set the goose flaps once; in VERSUS the current versusCounter is logged with
                // it.
                if (g.running) {
                    if (g.mode == GameScreen.GameMode.VERSUS && g.versusMatch.isTimeUp() && g.versusMatch.isReady()) {
                        g.versusMatch.replayLog.first.add(versusCounter);
                    }
                    boolean modified = animation != g.spriteLibrary.flyAnim;
                    animation = g.spriteLibrary.flyAnim;
                    // A flap restarts the wing cycle at 45% of its length, or at 35% if the goose
                    // is already rising, then sets upward velocity to FLAP_SPEED.
                    animTime = (animation.getAnimationDuration() * 0.45f);
                    if (verticalVelocity > 0) animTime = (animation.getAnimationDuration() * 0.35f);
                    if (modified) prevAnimTime = animTime;
                    verticalVelocity = FLAP_SPEED;
                    g.running = false;
                    if (g.isAndroid()) {
                        g.soundManager.play("goose_flap_4", true, 1, MathUtils.random(0.8f, 1.25f));
                    } else g.soundManager.play("goose_flap_" + MathUtils.random(1, 5), true, 1, 1);
                }
                if (g.tutorialOverlay.stage != TutorialOverlay.TutorialStage.PAUSE_SIMULATION) {
                    posX += SCROLL_SPEED * dt;
                }
                if (pushBack > 0) {
                    // Each update removes 1% of the remaining pushBack from x, independent of dt;
                    // e.g. 100 moves back 1 and leaves 99, so the push decays geometrically.
                    float v = pushBack / 100f;
                    posX -= v;
                    pushBack -= v;
                }
                verticalVelocity -= GRAVITY * dt;
                if (verticalVelocity < MIN_VELOCITY) verticalVelocity = MIN_VELOCITY;
                posY += verticalVelocity * dt;
                // Wrapping moves prevY by the same worldHeight so the interpolated renderY does
                // not sweep across the whole screen during the step that wraps.
                if (posY < 0) {
                    posY += game.worldHeight;
                    prevY += game.worldHeight;
                }
                if (posY > game.worldHeight) {
                    posY -= game.worldHeight;
                    prevY -= game.worldHeight;
                }
                updateHitbox();
                animTime += dt;
                // Tilt follows velocity: 880 up gives 45 degrees. Falling uses velocity / 1760 ×
                // 125, so -880 gives -62.5.
                if (verticalVelocity > 0) { // Going up
                    angle = (verticalVelocity / FLAP_SPEED) * MAX_TILT / 2f;
                } else if (verticalVelocity < 0) {
                    angle = (verticalVelocity / (FLAP_SPEED * 2f)) * TILT_LIMIT;
                    if (angle < -TILT_LIMIT) angle = -TILT_LIMIT;
                } else {
                    angle = 0;
                }
                // Once falling at 700 or faster, the fly animation switches to crashAnim only when
                // the current key frame matches the one at 40% of the cycle, so the swap happens
                // at that pose.
                if (animation == g.spriteLibrary.flyAnim && verticalVelocity <= MIN_VELOCITY / 2f) {
                    int frame = animation.getKeyFrameIndex(animation.getAnimationDuration() * 0.4f);
                    if (animation.getKeyFrameIndex(animTime % animation.getAnimationDuration()) == frame) {
                        animation = g.spriteLibrary.crashAnim;
                        animTime = 0;
                        prevAnimTime = 0;
                    }
                }
                break;
            case GO_FORWARD:
                shieldTime -= dt;
                progress += dt;
                animTime += dt;
                if (animTime >= animLength) animTime = animLength;
                // progress is clamped at the move's duration, after which angle is set to 0. Until
                // then the spin increments spinSpeed × dt / duration add up to spinSpeed over the
                // whole move.
                if (progress >= g.gooseMovement.duration) {
                    progress = g.gooseMovement.duration;
                    if (transitioning) {
                        angle = 0;
                        animation = g.spriteLibrary.flyOutAnim;
                        animTime = prevAnimTime = 0;
                    } else {
                        angle = 0;
                    }
                } else angle += spinSpeed * dt / g.gooseMovement.duration;
                // pow2Out eases out: half the duration gives t = 0.75, so the goose covers three
                // quarters of the way to the active level's hero early and then slows near it.
                float t = Interpolation.pow2Out.apply(progress / g.gooseMovement.duration);
                posX = startX + (g.activeLevel.hero.x - startX) * t;
                posY = startY + (g.activeLevel.hero.y - startY) * t;
                break;
            case GO_BACK:
                shieldTime -= dt;
                if (!reversed) {
                    trailTimer += dt;
                    // On the non-reversed path feathers spawn every 0.014285714 of dt time, at
                    // most one per update, with the remainder carried over in trailTimer.
                    if (trailTimer >= 0.014285714f) {
                        trailTimer -= 0.014285714f;
                        g.featherEmitter.spawn(posX, posY);
                    }
                }
                progress += dt;
                animTime += dt;
                if (animTime >= animLength) animTime = animLength;
                if (progress >= g.gooseMovement.duration) {
                    progress = g.gooseMovement.duration;
                    if (transitioning) {
                        angle = 0;
                        animation = g.spriteLibrary.flyOutAnim;
                        animTime = prevAnimTime = 0;
                    } else {
                        angle = 0;
                    }
                } else angle += spinSpeed * dt / g.gooseMovement.duration;
                // l falls from 1 to 0, so x moves from startX to 0 and y from startY to the
                // anchor. The reversed path uses pow2Out, the other pow2In.
                float l = 1 - (reversed ? Interpolation.pow2Out.apply(progress / g.gooseMovement.duration) : Interpolation.pow2In.apply(progress / g.gooseMovement.duration));
                // Example: not reversed at half duration, pow2In gives 0.25 so l = 0.75, leaving
                // 75% of startX and three quarters of the gap from the previous level hero's y.
                float hy = g.previousLevel.hero.y;
                posX = startX * l;
                posY = hy + (startY - hy) * l;
                break;
            case DEATH:
                shieldTime -= dt;
                progress += dt;
                animTime += dt;
                break;
            case DEATH_VERSUS_ROCKET:
                shieldTime -= dt;
                progress += dt;
                animTime += dt;
                // The rocket death spins by 360 × 5 degrees per unit of dt, five turns, in the
                // negative direction.
                angle -= dt * 360 * 5;
                break;
        }
        angle %= 360;
    }
}
