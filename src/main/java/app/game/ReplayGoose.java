/*
 * Replays a recorded run. In the REPLAY state, update fires a flap whenever the time since reset
 * passes the next entry of the active level's flapTimes. Otherwise it applies the same scrolling,
 * gravity, wrap, tilt and animation rules as PlayerGoose, using its static constants. interpolate
 * and render draw it between steps at the player's size with a fixed pivot. reset must run before
 * the first interpolate or render, since it sets the animation they read.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import app.hazard.PipeObstacle;
import app.hazard.Reel;
import app.hazard.Rocket;
import app.hazard.Saw;
import app.hazard.SpikeBar;

public class ReplayGoose {
    public float posX, posY, prevX, angle, renderX, renderY, animTime;
    private float prevY, prevAngle, renderAngle, prevAnimTime, renderAnimTime;
    private GameScreen game;
    private Animation<TextureAtlas.AtlasRegion> animation;
    private Circle hitbox = new Circle();
    private float verticalVelocity = 0;
    /**
     * replayTimer accumulates dt since reset and is compared with the cumulative times in
     * flapTimes; replayIndex is the next entry not yet replayed.
     */
    private float replayTimer = 0; // Used for replay
    private int replayIndex = 0; // Index for the replay
    private float maxTilt = 15;
    private Rectangle hitRect = new Rectangle();

    public ReplayGoose(GameScreen game) {
        this.game = game;
    }

    /**
     * Same hazard and solid-grid tests as PlayerGoose.checkCollision, but with no shield exemption
     * and no test against the level's hero.
     */
    private boolean checkCollision() {
        hitbox.set(posX + PlayerGoose.HITBOX_OFFSET.x, posY + PlayerGoose.HITBOX_OFFSET.y, PlayerGoose.HITBOX_OFFSET.radius);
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
        int startX = (int) ((posX + PlayerGoose.HITBOX_OFFSET.x) / game.baseWidth);
        int startY = (int) ((posY + PlayerGoose.HITBOX_OFFSET.y) / game.baseWidth);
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
        return false;
    }

    private void updateHitbox() {
        hitbox.set(posX + PlayerGoose.HITBOX_OFFSET.x, posY + PlayerGoose.HITBOX_OFFSET.y, PlayerGoose.HITBOX_OFFSET.radius);
    }

    /**
     * Blends the previous and current step exactly as PlayerGoose.interpolate, e.g. alpha 0.5 puts
     * renderX halfway between prevX and posX.
     */
    public void interpolate(float alpha) {
        renderX = posX * alpha + prevX * (1f - alpha);
        renderY = posY * alpha + prevY * (1f - alpha);
        renderAngle = app.ui.MathUtils.bounce(prevAngle, angle, 360, alpha);
        renderAnimTime = app.ui.MathUtils.bounce(prevAnimTime, animTime, animation.getAnimationDuration(), alpha);
    }

    public void render() {
        TextureAtlas.AtlasRegion frame = animation.getKeyFrame(renderAnimTime);
        float offset = 0;
        float width = app.game.PlayerGoose.WIDTH;
        float height = app.game.PlayerGoose.HEIGHT;
        // Always pivots at (0.425, 0.575) of the frame. Like the player, it draws three copies one
        // worldHeight apart so the sprite stays visible across the vertical wrap.
        game.ghoulRenderer.drawFlipped(frame, renderX - width / 2 + offset, renderY - height / 2 + offset, width, height, 0.425f, 0.575f, false, false, renderAngle, game.viewRect);
        game.ghoulRenderer.drawFlipped(frame, renderX - width / 2 + offset, renderY - height / 2 + offset + game.worldHeight, width, height, 0.425f, 0.575f, false, false, renderAngle, game.viewRect);
        game.ghoulRenderer.drawFlipped(frame, renderX - width / 2 + offset, renderY - height / 2 + offset - game.worldHeight, width, height, 0.425f, 0.575f, false, false, renderAngle, game.viewRect);
    }

    /**
     * Unlike PlayerGoose.initPosition, the wing cycle starts at time 0 and both replay counters
     * return to 0, so a replay restarts from its first recorded flap.
     */
    public void reset() {
        GameScreen g = game;
        posX = 0;
        posY = g.worldHeight / 2f;
        verticalVelocity = 0;
        updateHitbox();
        replayTimer = 0;
        replayIndex = 0;
        animTime = 0;
        prevAnimTime = 0;
        animation = g.spriteLibrary.flyAnim;
        angle = 0;
        g.hudPanel.refresh();
    }

    /**
     * Only the REPLAY state moves the goose; in any other state just the prev fields and the angle
     * fold are refreshed.
     */
    public void update(float dt) {
        prevX = posX;
        prevY = posY;
        prevAngle = angle;
        prevAnimTime = animTime;
        GameScreen g = game;
        switch (g.gameState) {
            case REPLAY:
                replayTimer += dt; // Increment local replay timer
                // At most one recorded flap fires per update. If entries 1.00 and 1.01 are both
                // passed within a 1/60 step, the second fires on the next update.
                if (replayIndex < g.activeLevel.flapTimes.size && replayTimer >= g.activeLevel.flapTimes.get(replayIndex)) {
                    boolean modified = animation != g.spriteLibrary.flyAnim;
                    animation = g.spriteLibrary.flyAnim;
                    // As in the live goose, the wing cycle restarts at 45%, or at 35% while
                    // rising, and prevAnimTime is reset only when the animation changed so
                    // interpolation does not blend across animations.
                    animTime = (animation.getAnimationDuration() * 0.45f);
                    if (verticalVelocity > 0) animTime = (animation.getAnimationDuration() * 0.35f);
                    if (modified) prevAnimTime = animTime;
                    ++replayIndex; // Move to the next replay input
                    verticalVelocity = PlayerGoose.FLAP_SPEED;
                    game.soundManager.play("goose_flap_" + MathUtils.random(1, 5), true);
                }
                // Movement reads PlayerGoose's static tuning, so changing those values changes
                // replays as well as live play.
                posX += PlayerGoose.SCROLL_SPEED * dt;
                verticalVelocity -= PlayerGoose.GRAVITY * dt;
                if (verticalVelocity < PlayerGoose.MIN_VELOCITY) verticalVelocity = PlayerGoose.MIN_VELOCITY;
                posY += verticalVelocity * dt;
                // prevY shifts with posY on a wrap so renderY is not blended across the whole
                // world height.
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
                // Tilt matches the live goose: 880 up gives 45 degrees and -880 gives -62.5.
                if (verticalVelocity > 0) { // Going up
                    angle = (verticalVelocity / PlayerGoose.FLAP_SPEED) * PlayerGoose.MAX_TILT / 2f;
                } else if (verticalVelocity < 0) {
                    angle = (verticalVelocity / (PlayerGoose.FLAP_SPEED * 2f)) * PlayerGoose.TILT_LIMIT;
                    if (angle < -PlayerGoose.TILT_LIMIT) angle = -PlayerGoose.TILT_LIMIT;
                } else {
                    angle = 0;
                }
                // Falling at 700 or faster switches to crashAnim only on the fly cycle's key frame
                // at 40% of its length, matching the live goose.
                if (animation == g.spriteLibrary.flyAnim && verticalVelocity <= PlayerGoose.MIN_VELOCITY / 2f) {
                    int frame = animation.getKeyFrameIndex(animation.getAnimationDuration() * 0.4f);
                    if (animation.getKeyFrameIndex(animTime % animation.getAnimationDuration()) == frame) {
                        animation = g.spriteLibrary.crashAnim;
                        animTime = 0;
                        prevAnimTime = 0;
                    }
                }
                checkCollision();
                break;
        }
        // % keeps the sign, so angle stays within (-360, 360).
        angle %= 360;
    }
}
