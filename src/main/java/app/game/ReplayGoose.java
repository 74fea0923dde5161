package app.game;

import app.asset.Animation;
import app.asset.Assets;
import app.ui.MathUtils;
import random.Body;
import random.Collision;
import random.MathUtil;
import random.Rect;
import app.hazard.PipeObstacle;
import app.hazard.Reel;
import app.hazard.Rocket;
import app.hazard.Saw;
import app.hazard.SpikeBar;

/**
 * Replays recorded flap times in the REPLAY state, using PlayerGoose's physics constants and
 * hitbox offset.
 */
public class ReplayGoose {
    public float posX, posY, prevX, angle, renderX, renderY, animTime;
    private float prevY, prevAngle, renderAngle, prevAnimTime, renderAnimTime;
    private GameScreen game;
    private Animation<Assets.Texture> animation;
    private Body hitbox = new Body();
    private float verticalVelocity = 0;
    private float replayTimer = 0; // Used for replay
    private int replayIndex = 0; // Index for the replay
    private float maxTilt = 15;
    private Rect hitRect = new Rect();

    public ReplayGoose(GameScreen game) {
        this.game = game;
    }

    /**
     * Same hazard and grid tests as the player, without the shield exception or the hero check.
     */
    private boolean checkCollision() {
        hitbox.set(posX + PlayerGoose.HITBOX_OFFSET.x, posY + PlayerGoose.HITBOX_OFFSET.y, PlayerGoose.HITBOX_OFFSET.z);
        for (PipeObstacle topPipe : game.level.pipes.topPipes) {
            if (topPipe.collidesWith(hitbox, 0)) return true;
        }
        for (PipeObstacle bottomPipe : game.level.pipes.bottomPipes) {
            if (bottomPipe.collidesWith(hitbox, 0)) return true;
        }
        for (Saw saw : game.level.saws.items) {
            if (saw.collidesWith(hitbox, 0)) return true;
        }
        for (SpikeBar spikeBar : game.level.spikes.items) {
            if (spikeBar.collidesWith(hitbox, 0)) return true;
        }
        for (Reel reel : game.level.reels.items) {
            if (reel.drawIfVisible(hitbox, 0)) return true;
        }
        for (Rocket rocket : game.level.rockets.items) {
            if (rocket.collides(hitbox, 0)) return true;
        }
        int startX = (int) ((posX + PlayerGoose.HITBOX_OFFSET.x) / game.CELL_SIZE);
        int startY = (int) ((posY + PlayerGoose.HITBOX_OFFSET.y) / game.CELL_SIZE);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetY = -1; offsetY <= 1; offsetY++) {
                int cellX = startX + offsetX;
                int cellY = startY + offsetY;
                if (cellX >= 0 && cellX < game.level.grid.width() && cellY >= 0 && cellY < game.level.grid.height() && game.level.grid.get(cellX, cellY) == 1) {
                    hitRect.set(cellX * game.CELL_SIZE, cellY * game.CELL_SIZE, game.CELL_SIZE, game.CELL_SIZE);
                    if (Collision.overlaps(hitbox, hitRect)) return true;
                }
            }
        }
        return false;
    }

    private void updateHitbox() {
        hitbox.set(posX + PlayerGoose.HITBOX_OFFSET.x, posY + PlayerGoose.HITBOX_OFFSET.y, PlayerGoose.HITBOX_OFFSET.z);
    }

    public void interpolate(float alpha) {
        renderX = posX * alpha + prevX * (1f - alpha);
        renderY = posY * alpha + prevY * (1f - alpha);
        renderAngle = MathUtils.bounce(prevAngle, angle, 360, alpha);
        renderAnimTime = MathUtils.bounce(prevAnimTime, animTime, animation.duration(), alpha);
    }

    /**
     * The pivot is always the off-centre flight pivot. Three copies cover the vertical wrap as in
     * PlayerGoose.
     */
    public void render() {
        Assets.Texture frame = animation.getKeyFrame(renderAnimTime);
        float offset = 0;
        float width = app.game.PlayerGoose.WIDTH;
        float height = app.game.PlayerGoose.HEIGHT;
        game.renderer.drawFlipped(frame, renderX - width / 2 + offset, renderY - height / 2 + offset, width, height, 0.425f, 0.575f, false, false, renderAngle, game.viewRect);
        game.renderer.drawFlipped(frame, renderX - width / 2 + offset, renderY - height / 2 + offset + game.wrapHeight, width, height, 0.425f, 0.575f, false, false, renderAngle, game.viewRect);
        game.renderer.drawFlipped(frame, renderX - width / 2 + offset, renderY - height / 2 + offset - game.wrapHeight, width, height, 0.425f, 0.575f, false, false, renderAngle, game.viewRect);
    }

    /**
     * Timer and index must restart together, or recorded flaps would fire at the wrong moments.
     */
    public void reset() {
        GameScreen g = game;
        posX = 0;
        posY = g.wrapHeight / 2f;
        verticalVelocity = 0;
        updateHitbox();
        replayTimer = 0;
        replayIndex = 0;
        animTime = 0;
        prevAnimTime = 0;
        animation = g.sprites.flyAnim;
        angle = 0;
        g.hud.refresh();
    }

    /**
     * Previous values are copied first so interpolate() blends this tick's endpoints.
     */
    public void update(float dt) {
        prevX = posX;
        prevY = posY;
        prevAngle = angle;
        prevAnimTime = animTime;
        GameScreen g = game;
        switch (g.state) {
            case REPLAY:
                replayTimer += dt; // Increment local replay timer
                // At most one recorded flap fires per tick, and times are expected in ascending
                // order. If two times fall in one tick, the second fires on the next.
                if (replayIndex < g.level.replayTimes.size && replayTimer >= g.level.replayTimes.get(replayIndex)) {
                    boolean modified = animation != g.sprites.flyAnim;
                    animation = g.sprites.flyAnim;
                    animTime = (animation.duration() * 0.45f);
                    if (verticalVelocity > 0) animTime = (animation.duration() * 0.35f);
                    if (modified) prevAnimTime = animTime;
                    ++replayIndex; // Move to the next replay input
                    verticalVelocity = PlayerGoose.FLAP_SPEED;
                    game.sound.play("goose_flap_" + MathUtil.randomInt(1, 5), true);
                }
                // Scrolling never pauses here, unlike the player's tutorial pause.
                posX += PlayerGoose.SCROLL_SPEED * dt;
                verticalVelocity -= PlayerGoose.GRAVITY * dt;
                if (verticalVelocity < PlayerGoose.MIN_VELOCITY) verticalVelocity = PlayerGoose.MIN_VELOCITY;
                posY += verticalVelocity * dt;
                // prevY shifts with posY so interpolation does not sweep across the wrap.
                if (posY < 0) {
                    posY += game.wrapHeight;
                    prevY += game.wrapHeight;
                }
                if (posY > game.wrapHeight) {
                    posY -= game.wrapHeight;
                    prevY -= game.wrapHeight;
                }
                updateHitbox();
                animTime += dt;
                if (verticalVelocity > 0) { // Going up
                    angle = (verticalVelocity / PlayerGoose.FLAP_SPEED) * PlayerGoose.MAX_TILT / 2f;
                } else if (verticalVelocity < 0) {
                    angle = (verticalVelocity / (PlayerGoose.FLAP_SPEED * 2f)) * PlayerGoose.TILT_LIMIT;
                    if (angle < -PlayerGoose.TILT_LIMIT) angle = -PlayerGoose.TILT_LIMIT;
                } else {
                    angle = 0;
                }
                // Same crash trigger as the player: fast fall plus the fly frame seen at 40% of
                // the cycle.
                if (animation == g.sprites.flyAnim && verticalVelocity <= PlayerGoose.MIN_VELOCITY / 2f) {
                    int frame = animation.frameAt(animation.duration() * 0.4f);
                    if (animation.frameAt(animTime % animation.duration()) == frame) {
                        animation = g.sprites.crashAnim;
                        animTime = 0;
                        prevAnimTime = 0;
                    }
                }
                checkCollision();
                break;
        }
        // Java's % keeps the sign, keeping the angle within ±360.
        angle %= 360;
    }
}
