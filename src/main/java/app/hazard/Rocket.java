package app.hazard;

import app.game.GameScreen;
import app.game.PlayerGoose;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.level.LevelGenerator;
import app.level.ObstaclePlanner;
import app.level.PathGenerator;
import app.ui.MathUtils;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;

import java.util.Iterator;

public class Rocket {
    /** Number of failed placement attempts during the current {@link #configure} call. */
    private static int hitCount;
    /** Number of failed placement attempts allowed before giving up. */
    private static int maxCollisions;
    /** Height of the sprite bobbing in pixels. */
    private static float waveAmplitude = 10f;
    /** Bobbing period in seconds (full up-and-down cycle). */
    private static float waveDuration = 4.0f;
    /** Margin subtracted at the screen edges when computing entry and exit points. */
    private static float edgeMargin = 0f;
    /** Radius of the collision circle. */
    private static float hitRadius = 18.0f;
    private static Rectangle scratchRect = new Rectangle();
    private static Rectangle scratchRectOther = new Rectangle();

    // Direction constants, as stored in {@link #direction}.
    /** Horizontal travel with dirX = 1. */
    public static final int DIR_RIGHT = 0;
    /** Horizontal travel with dirX = -1. */
    public static final int DIR_LEFT  = 1;
    /** Vertical travel with dirY = -1. */
    public static final int DIR_UP    = 2;
    /** Vertical travel with dirY = 1. */
    public static final int DIR_DOWN  = 3;

    /** Movement quadrant — one of {@link #DIR_RIGHT}, {@link #DIR_LEFT},
     *  {@link #DIR_UP}, or {@link #DIR_DOWN}. */
    public int direction;

    /** Spawn pattern the rocket was created from; only rockets of the same kind are kept apart. */
    private int kind;

    /** Sprite length in pixels. */
    private float width;

    /** Sprite thickness in pixels. */
    private float height;

    /** Number of path points visited while testing placements. */
    public int searchCost;

    /** Game logic reference. */
    private GameScreen game;

    /** Level generator the rocket belongs to. */
    public LevelGenerator scene;

    /** Time in seconds at which the rocket starts moving. */
    private float travel;

    /** Current tick (10 ms each). */
    private int tick;

    /** Tick at which the rocket starts moving. */
    private int startTick;

    /** Tick at which the rocket stops moving. */
    private int endTick;

    /** Ticks after the start before acceleration kicks in. */
    private int delayTicks;

    /** Sprite animation time. */
    private float animTime;

    /** Current X position. */
    public float posX;

    /** Current Y position. */
    public float posY;

    /** X component of unit velocity vector. */
    private float dirX;

    /** Y component of unit velocity vector. */
    private float dirY;

    /** Previous X position (for interpolation). */
    public float prevX;

    /** Previous Y position (for interpolation). */
    public float prevY;

    // Interpolated render position (blended between prev and current).
    private float renderX;
    private float renderY;

    /** Current sprite bobbing offset. */
    public float bobOffset;

    /** Previous tick's bobbing offset (for interpolation). */
    public float prevBobOffset;

    /** Interpolated bobbing offset for rendering. */
    private float renderBobOffset;

    /** Initial movement speed in pixels per second. */
    private float speed;

    /** Current velocity magnitude in pixels per second. */
    private float velocity;

    /** Constant acceleration applied during travel in px/s². */
    private float acceleration;

    /** Spawn X position. */
    public float startX;

    /** Spawn Y position. */
    public float startY;

    /** Current bobbing phase in seconds. */
    private float phase;

    /** Random initial phase offset for the bobbing. */
    private float startPhase;

    // ── Collision ─────────────────────────────────────────────────────────────

    /**
     * Check if this rocket collides with a body.
     * @param body the body to test against
     * @param padding extra padding around the body
     * @return true if collision detected
     */
    public boolean collides(Circle body, float padding) {
        // Inactive rockets never collide.
        if (tick < startTick || tick > endTick) {
            return false;
        }
        // The first circle sits at the current position, with the bob offset applied across the
        // travel direction. Its radius is hitRadius plus padding.
        switch (direction) {
            case DIR_RIGHT:
                // scene.padding is one shared shape, overwritten on every call.
                scene.padding.set(posX, posY + bobOffset, hitRadius + padding);
                break;
            case DIR_LEFT:
                scene.padding.set(posX, posY + bobOffset, hitRadius + padding);
                break;
            case DIR_UP:
                scene.padding.set(posX + bobOffset, posY, hitRadius + padding);
                break;
            default:
                scene.padding.set(posX + bobOffset, posY, hitRadius + padding);
                break;
        }
        if (scene.padding.overlaps(body)) {
            return true;
        }
        switch (direction) {
            case DIR_RIGHT:
                // The second circle sits 30 px behind the first along the travel direction, with
                // the same bob offset, so the hit area covers nose and tail.
                scene.padding.set(posX - 30.0f, posY + bobOffset, hitRadius + padding);
                break;
            default:
                if (direction != DIR_LEFT) {
                    if (direction == DIR_UP) {
                        scene.padding.set(posX + bobOffset, posY + 30.0f, hitRadius + padding);
                        break;
                    } else {
                        scene.padding.set(posX + bobOffset, posY - 30.0f, hitRadius + padding);
                        break;
                    }
                } else {
                    scene.padding.set(posX + 30.0f, posY + bobOffset, hitRadius + padding);
                    break;
                }
        }
        if (scene.padding.overlaps(body)) {
            return true;
        }
        return false;
    }

    /**
     * Get the bounding rectangle of the spawn position.
     * @param outRect rectangle to fill
     * @param ox horizontal padding
     * @param oy vertical padding
     * @return outRect
     */
    public Rectangle getBounds(Rectangle outRect, float ox, float oy) {
        float left;
        float right;
        float top;
        float bottom;
        switch (direction) {
            case DIR_RIGHT: {
                // For kind 1, the box is shifted forward by speed·travel.
                float backX = kind == 1 ? startX + speed * travel : startX;
                // The box spans width + 2·ox horizontally, with the nose height/2 past backX. With
                // ox 0 that is backX - 82.06 to backX + 27.94, the same span draw uses.
                left = backX - width + height / 2f - ox;
                right = backX - width + height / 2f + width + ox;
                top = startY - height / 2f - oy;
                bottom = startY + height / 2f + oy;
                break;
            }
            case DIR_LEFT: {
                // Mirror of DIR_RIGHT: with ox 0 the box runs from startX - 27.94 to startX +
                // 82.06, matching the flipped sprite in draw.
                left = startX - height / 2f - ox;
                right = startX - height / 2f + width + ox;
                top = startY - height / 2f - oy;
                bottom = startY + height / 2f + oy;
                break;
            }
            case DIR_UP: {
                left = startX - width / 2f - ox;
                right = startX + width / 2f + ox;
                // With nonnegative travel the box is shifted by speed·travel. For negative travel,
                // configure has already moved startY.
                float baseY = travel < 0f ? startY : speed * travel + startY;
                top = baseY - width / 2f - oy;
                bottom = baseY - width / 2f + height + oy;
                break;
            }
            default: {
                left = startX - width / 2f - ox;
                right = startX + width / 2f + ox;
                float baseY = travel < 0f ? startY : speed * travel + startY;
                bottom = baseY - height + width / 2f + height + oy;
                top = baseY - height + width / 2f - oy;
                break;
            }
        }

        outRect.set(left, top, right - left, bottom - top);
        return outRect;
    }

    // ── Updating ──────────────────────────────────────────────────────────────

    /**
     * Configure a rocket from an obstacle definition.
     * @param game game state
     * @param spawn spawn point from the obstacle planner
     * @param generator level generator
     * @param obstacleType obstacle type string
     * @param rocketSpeed initial movement speed in px/s
     * @param rocketAcceleration constant acceleration in px/s²
     * @param variant spawn variant used by "rocket_from_right"
     * @param jitterMax maximum offset applied per placement attempt
     * @param nearFactor scale of the minimum distance to the path
     * @param rocketPadX horizontal padding when testing overlap with other rockets
     * @param rocketPadY vertical padding when testing overlap with other rockets
     * @return true if the rocket could be placed
     */
    public boolean configure(GameScreen game, ObstaclePlanner.Candidate spawn,
                            LevelGenerator generator, String obstacleType,
                            float rocketSpeed, float rocketAcceleration,
                            int variant, float jitterMax,
                            float nearFactor, float rocketPadX, float rocketPadY) {
        this.game = game;
        this.scene = generator;

        // A random phase and frame keep neighbouring rockets from bobbing and animating in step.
        startPhase = game.rng.level.range(0f, waveDuration);
        searchCost = 0;
        width = 110f;
        height = 55.88f;
        speed = rocketSpeed;
        acceleration = rocketAcceleration;
        animTime = game.rng.level.range(0f, 10f);
        travel = 0f;

        // Compute start/end times based on obstacle type
        float endTimeSec;
        // No acceleration unless a branch below sets a delay.
        float accelDelaySec = Float.MAX_VALUE;

        if (obstacleType.equals("special_rockets_left_to_right_medium")
                || obstacleType.equals("special_rockets_left_to_right_slow")) {
            direction = DIR_RIGHT;
            maxCollisions = 1;
            kind = 0;
            // Speed relative to the scrolling view. This pattern needs the rocket to be faster
            // than the runner; otherwise relSpeed is zero or negative and the crossing times come
            // out infinite or negative.
            float relSpeed = speed - PlayerGoose.SCROLL_SPEED;
            startX = spawn.xPos - (game.leftEdge + height / 2f) + edgeMargin;
            travel = spawn.slope;
            float levelEndTime = generator.levelLength / PlayerGoose.SCROLL_SPEED;
            float endBuffer = 1200f / PlayerGoose.SCROLL_SPEED;
            // Rejects the spawn when the rocket, entering from the left at relSpeed, would appear
            // only within the last 1200 px of the level. With SCROLL_SPEED 400, that buffer is 3 s.
            if ((height / 2f + game.leftEdge - edgeMargin) / relSpeed + spawn.slope > levelEndTime - endBuffer) {
                return false;
            }
            float crossTime = (game.worldWidth + width - edgeMargin * 2f) / relSpeed;
            // range(-1, -0.5) + 0.3 gives a random value in [-0.7, -0.2] s. It is added to the
            // time left before the end buffer, so acceleration starts shortly before that point.
            accelDelaySec = game.rng.level.range(-1f, -0.5f) + 0.3f + (levelEndTime - spawn.slope - endBuffer);
            // If the rocket crosses the view before acceleration starts, a constant-speed end time
            // is enough.
            if (crossTime < accelDelaySec) {
                endTimeSec = travel + crossTime;
            } else {
                float accelDist = game.worldWidth + width - edgeMargin * 2f - relSpeed * accelDelaySec;
                float ccRadius = -relSpeed / acceleration;
                // Solves relSpeed·t + acceleration·t²/2 = accelDist for t, with ccRadius =
                // -relSpeed/acceleration, giving t = ccRadius + sqrt(ccRadius² +
                // 2·accelDist/acceleration). The acceleration must be nonzero here.
                float accelEnd = ccRadius + (float) Math.sqrt(Math.pow(ccRadius, 2.0) + accelDist * 2f / acceleration) + accelDelaySec;
                endTimeSec = travel + accelEnd;
            }
        } else if (obstacleType.equals("special_rockets_right_to_right")) {
            direction = DIR_RIGHT;
            maxCollisions = 1;
            kind = 1;
            // The rocket is slower than the runner here, so relative to the view it falls back
            // from the right.
            float relSpeed = PlayerGoose.SCROLL_SPEED - speed;
            startX = spawn.xPos;
            if (startX < 500f) {
                return false;
            }
            float entryOffset = width - height / 2f;
            // If the start lies beyond the entry point, travel is the time the runner needs to
            // bring it there. Otherwise the division gives a negative travel.
            if (startX > game.rightEdge + entryOffset - edgeMargin) {
                travel = (startX - (game.rightEdge + entryOffset - edgeMargin)) / PlayerGoose.SCROLL_SPEED;
            } else {
                travel = (startX - (game.rightEdge + entryOffset - edgeMargin)) / (PlayerGoose.SCROLL_SPEED - speed);
            }
            // Rejects rockets whose position at the runner's level-end time would lie within the
            // last 500 px of the level.
            if (startX + speed * (generator.levelLength / PlayerGoose.SCROLL_SPEED - travel) > generator.levelLength - 500f) {
                return false;
            }
            endTimeSec = (game.worldWidth + width - edgeMargin * 2f) / relSpeed + travel;
        } else if (obstacleType.equals("special_rockets_right_to_left")) {
            direction = DIR_LEFT;
            maxCollisions = 1;
            kind = 2;
            startX = spawn.xPos;
            if (startX < height / 2f + game.rightEdge) {
                return false;
            }
            travel = 0f;
            if (startX > height / 2f + game.rightEdge - edgeMargin) {
                travel = (startX - (game.rightEdge + height / 2f - edgeMargin)) / PlayerGoose.SCROLL_SPEED;
            }
            float relSpeed = speed + PlayerGoose.SCROLL_SPEED;
            float accelDist = game.worldWidth + width - edgeMargin * 2f - relSpeed * 0.5f;
            float ccRadius = -relSpeed / acceleration;
            float accelEnd = ccRadius + (float) Math.sqrt(Math.pow(ccRadius, 2.0) + accelDist * 2f / acceleration) + 0.5f;
            endTimeSec = accelEnd + travel;
            accelDelaySec = 0.5f;
        } else if (obstacleType.equals("special_rockets_right_to_left_dist")) {
            direction = DIR_LEFT;
            maxCollisions = 1;
            kind = 3;
            startX = spawn.xPos;
            if (startX < height / 2f + game.rightEdge) {
                return false;
            }
            travel = 0f;
            if (startX > height / 2f + game.rightEdge - edgeMargin) {
                travel = (startX - (game.rightEdge + height / 2f - edgeMargin)) / PlayerGoose.SCROLL_SPEED;
            }
            float relSpeed = speed + PlayerGoose.SCROLL_SPEED;
            float accelDist = (game.mode == GameScreen.GameMode.VERSUS
                    ? game.worldWidth + width - edgeMargin * 2f + (game.clampLimit - game.leftEdge)
                    : game.worldWidth + width - edgeMargin * 2f) - relSpeed * 0.5f;
            float ccRadius = -relSpeed / acceleration;
            float accelEnd = ccRadius + (float) Math.sqrt(Math.pow(ccRadius, 2.0) + accelDist * 2f / acceleration) + 0.5f;
            endTimeSec = accelEnd + travel;
            accelDelaySec = 0.5f;
        } else if (obstacleType.equals("rocket_from_right")) {
            direction = DIR_LEFT;
            kind = 4;
            if (variant == 1) {
                maxCollisions = 1;
                if (spawn.xPos > generator.levelLength - 300f) {
                    return false;
                }
                float relSpeed = PlayerGoose.SCROLL_SPEED + speed;
                float timeToReach = (game.rightEdge + height / 2f - edgeMargin) / relSpeed;
                // Start ahead of the spawn by the distance the rocket covers while closing on it,
                // so it reaches spawn.xPos at spawn.slope.
                startX = spawn.xPos + timeToReach * speed;
                travel = spawn.slope - timeToReach;
                // A negative travel would mean starting before time zero, so the rocket is pulled
                // back by the distance it would have flown. For example, speed 300 and travel -1
                // move startX back 300 px.
                if (travel < 0) {
                    startX = startX + speed * travel;
                }
                if (startX < 500f) {
                    return false;
                }
                float slopeEnd = travel + (game.worldWidth + width - edgeMargin * 2f) / relSpeed;
                if (game.mode == GameScreen.GameMode.VERSUS) {
                    slopeEnd += (game.clampLimit - game.leftEdge) / relSpeed;
                }
                endTimeSec = slopeEnd;
            } else if (variant == 2) {
                maxCollisions = 20;
                if (spawn.xPos > generator.levelLength - 300f) {
                    return false;
                }
                endTimeSec = 0;
            } else {
                endTimeSec = 0;
                accelDelaySec = 0;
            }
        } else if (obstacleType.equals("rocket_from_right_acc")) {
            direction = DIR_LEFT;
            maxCollisions = 1;
            kind = 5;
            if (spawn.xPos > generator.levelLength - 300f) {
                return false;
            }
            float entryDist = game.rightEdge + height / 2f - edgeMargin;
            float relSpeed = PlayerGoose.SCROLL_SPEED + speed;
            float halfDelayDist = relSpeed * 0.5f;
            float ccRadius = -relSpeed / acceleration;
            float travelTime = (float) Math.sqrt(Math.pow(ccRadius, 2.0) + (entryDist - halfDelayDist) * 2f / acceleration) + ccRadius;
            float halfAccel = acceleration * 0.5f;
            // startX adds the distance flown before reaching the spawn point: 0.5 s at constant
            // speed, then travelTime under acceleration.
            startX = spawn.xPos + speed * 0.5f + travelTime * speed + halfAccel * travelTime * travelTime;
            travel = spawn.slope - (travelTime + 0.5f);
            if (travel < 0) {
                // When the missing time falls within the 0.5 s constant-speed phase, a linear
                // shift is enough. Otherwise the accelerated distance is removed too, and speed is
                // raised so the rocket starts already accelerated. That changed speed is what
                // getBounds and reset read afterwards.
                if (-travel < 0.5f) {
                    startX = startX + travel * speed;
                } else {
                    float waitTime = -travel - 0.5f;
                    startX = startX + travel * speed - halfAccel * waitTime * waitTime;
                    speed = speed + waitTime * acceleration;
                }
            }
            if (startX < 500f) {
                return false;
            }
            float crossDist = (game.mode == GameScreen.GameMode.VERSUS
                    ? game.worldWidth + width - edgeMargin * 2f + (game.clampLimit - game.leftEdge)
                    : game.worldWidth + width - edgeMargin * 2f) - halfDelayDist;
            float accelEnd = ccRadius + (float) Math.sqrt(Math.pow(ccRadius, 2.0) + crossDist * 2f / acceleration) + 0.5f;
            endTimeSec = travel + accelEnd;
            accelDelaySec = 0.5f;
        } else if (obstacleType.equals("rocket_from_up")) {
            if (spawn.yPos > game.worldHeight / 2f - 50f) {
                return false;
            }
            if (spawn.yPos < 100f) {
                return false;
            }
            direction = DIR_UP;
            maxCollisions = 10;
            kind = 6;
            // Vertical rockets swap the sprite sizes: height becomes the 110 px length and width
            // the 55.88 px thickness.
            height = 110f;
            width = 55.88f;
            startX = spawn.xPos;
            // Start half the sprite thickness beyond the worldHeight edge.
            startY = 55.88f / 2f + game.worldHeight - edgeMargin;
            travel = spawn.slope - (startY - spawn.yPos) / speed;
            endTimeSec = travel + (game.worldHeight + 110f - edgeMargin * 2f) / speed;
            // Both level types reject spawns within 800 px of either end of the level.
            if (game.levelConfig.pattern.equals("rocket_chaos_up_down")) {
                if (spawn.xPos < 800f) {
                    return false;
                }
                if (spawn.xPos > generator.levelLength - 800f) {
                    return false;
                }
            } else {
                if (spawn.xPos < 800f) {
                    return false;
                }
                if (spawn.xPos > generator.levelLength - 800f) {
                    return false;
                }
            }
        } else if (obstacleType.equals("rocket_from_down")) {
            if (spawn.yPos < game.worldHeight / 2f + 50f) {
                return false;
            }
            if (spawn.yPos > game.worldHeight - 100f) {
                return false;
            }
            direction = DIR_DOWN;
            maxCollisions = 10;
            kind = 7;
            height = 110f;
            width = 55.88f;
            startX = spawn.xPos;
            startY = 0f - 55.88f / 2f + edgeMargin;
            travel = spawn.slope - (spawn.yPos - startY) / speed;
            endTimeSec = travel + (game.worldHeight + 110f - edgeMargin * 2f) / speed;
            if (game.levelConfig.pattern.equals("rocket_chaos_up_down")) {
                if (spawn.xPos < 800f) {
                    return false;
                }
                if (spawn.xPos > generator.levelLength - 800f) {
                    return false;
                }
            } else {
                if (spawn.xPos < 800f) {
                    return false;
                }
                if (spawn.xPos > generator.levelLength - 800f) {
                    return false;
                }
            }
        } else {
            endTimeSec = 0;
            accelDelaySec = 0;
        }

        // Set unit velocity direction
        switch (direction) {
            case DIR_RIGHT:
                dirX = 1f;
                dirY = 0f;
                break;
            case DIR_LEFT:
                dirX = -1f;
                dirY = 0f;
                break;
            case DIR_UP:
                dirX = 0f;
                dirY = -1f;
                break;
            case DIR_DOWN:
                dirX = 0f;
                dirY = 1f;
                break;
        }

        hitCount = 0;

        // Offset added on each retry; vertical rockets start with a small time offset.
        float timingGapSec = (direction == DIR_UP || direction == DIR_DOWN) ? 0.3f : 0f;

        // Scan for spawning conditions, avoiding the path and other rockets
        boolean flipOffset = game.rng.level.nextBoolean();

        Outer: while (true) {
            // Set start position
            if (direction == DIR_RIGHT) {
                startY = game.rng.level.range(0f, game.worldHeight);
            } else if (direction == DIR_LEFT) {
                // This tests the level's obstacle type, not the obstacleType argument.
                if (game.levelConfig.pattern.equals("special_rockets_right_to_left")
                        || game.levelConfig.pattern.equals("special_rockets_right_to_left_dist")) {
                    startY = game.rng.level.range(0f, game.worldHeight);
                } else if (obstacleType.equals("rocket_from_right_acc")) {
                    startY = spawn.yPos + game.rng.level.range(-jitterMax, jitterMax);
                    // A jittered start within 50 px of the view edges fails placement outright
                    // instead of retrying.
                    if (startY < 50 || startY > game.worldHeight - 50) {
                        return false;
                    }
                } else if (variant == 1) {
                    startY = spawn.yPos + game.rng.level.range(-jitterMax, jitterMax);
                    if (startY < 50 || startY > game.worldHeight - 50) {
                        return false;
                    }
                } else if (variant == 2) {
                    if (spawn.yPos < 200 || spawn.yPos > game.worldHeight - 200) {
                        return false;
                    }
                    startY = spawn.yPos + game.rng.level.range(-150f, 150f);
                    // In this branch the offset is used as pixels: startX moves by it, and travel
                    // moves by it divided by SCROLL_SPEED. Retries shift by 10, 20, 30 px, forward or
                    // back at random.
                    timingGapSec += 10f;
                    float relSpeed = PlayerGoose.SCROLL_SPEED + speed;
                    float deltaTime = (game.rightEdge + height / 2f - edgeMargin) / relSpeed;
                    // Shift the spawn randomly forward or backward by the current offset
                    if (game.rng.level.nextBoolean()) {
                        startX = spawn.xPos + timingGapSec + speed * deltaTime;
                        travel = spawn.slope + timingGapSec / PlayerGoose.SCROLL_SPEED - deltaTime;
                    } else {
                        startX = spawn.xPos - timingGapSec + speed * deltaTime;
                        travel = spawn.slope + -timingGapSec / PlayerGoose.SCROLL_SPEED - deltaTime;
                    }
                    if (travel < 0) {
                        startX += speed * travel;
                    }
                    if (startX < 500) {
                        return false;
                    }
                    endTimeSec = travel + (game.worldWidth + width - edgeMargin * 2f) / relSpeed;
                    if (game.mode == GameScreen.GameMode.VERSUS) {
                        endTimeSec += (game.clampLimit - game.leftEdge) / relSpeed;
                    }
                }
            } else if (direction == DIR_UP) {
                // Each retry grows the offset by jitterMax and flips its sign. With jitterMax 0.2,
                // the tries shift travel by +0.5, -0.7, +0.9 s, or the mirror of that, depending
                // on the random starting flag.
                timingGapSec += jitterMax;
                flipOffset = !flipOffset;
                float entryY = game.worldHeight + width / 2f - edgeMargin;
                startY = entryY;
                if (flipOffset) {
                    travel = spawn.slope - (entryY - spawn.yPos) / speed + timingGapSec;
                } else {
                    travel = spawn.slope - (entryY - spawn.yPos) / speed - timingGapSec;
                }
                startX = spawn.xPos + game.rng.level.range(-10f, 10f);
                endTimeSec = (game.worldHeight + height - edgeMargin * 2f) / speed + travel;
                if (travel < 0) {
                    // Negative travel moves the start along the path by the distance already
                    // flown, which getBounds relies on.
                    startY = entryY + travel * speed;
                }
            } else if (direction == DIR_DOWN) {
                timingGapSec += jitterMax;
                flipOffset = !flipOffset;
                float entryY = 0f - width / 2f + edgeMargin;
                startY = entryY;
                if (flipOffset) {
                    travel = spawn.slope - (spawn.yPos - entryY) / speed + timingGapSec;
                } else {
                    travel = spawn.slope - (spawn.yPos - entryY) / speed - timingGapSec;
                }
                startX = spawn.xPos + game.rng.level.range(-10f, 10f);
                endTimeSec = (game.worldHeight + height - edgeMargin * 2f) / speed + travel;
                if (travel < 0) {
                    startY = entryY - travel * speed;
                }
            }

            // Check for overlap with existing rockets of the same kind
            Rectangle myRect = getBounds(scratchRect, rocketPadX, rocketPadY);
            Iterator<?> ri = game.spatialGrid.query(myRect).iterator();
            while (ri.hasNext()) {
                Rocket other = (Rocket) ri.next();
                // Only rockets of the same kind block each other; other kinds returned by the
                // query are ignored.
                if (other.kind == kind) {
                    Rectangle otherRect = other.getBounds(scratchRectOther, rocketPadX, rocketPadY);
                    if (myRect.overlaps(otherRect)) {
                        // hitCount is shared by rocket overlaps and path conflicts. It is static,
                        // so its value only means something within one configure call.
                        if (++hitCount >= maxCollisions) {
                            return false;
                        }
                        // Restart with a new start position; each branch above re-randomises
                        // startY or the timing offset.
                        continue Outer;
                    }
                }
            }

            // Test against every point of the path
            startTick = (int) (travel / 0.01f);
            endTick = (int) (endTimeSec / 0.01f);
            delayTicks = (int) (accelDelaySec / 0.01f);
            boolean shouldRetry = false;
            reset(0);
            // Each path point is one 10 ms step, so point i is checked against the rocket state at
            // tick i + 1. searchCost keeps counting across retries.
            for (PathGenerator.PathPoint point : generator.geoPoints) {
                searchCost++;
                advance(0.01f);
                // Skip points outside the obstacle's lifetime
                if (tick < startTick || tick > endTick) {
                    continue;
                }

                // Keep more distance near the top and bottom edges
                float edgeScale = (point.yPos < 30f || point.yPos > game.worldHeight - 30f) ? 1.5f : 1.0f;

                if (game.player.collidesWith(point, this, game.levelConfig.targetHeight * nearFactor * edgeScale)) {
                    shouldRetry = true;
                    break;
                }
            }

            // Every attempt counts, including one that passes; a passing attempt still returns
            // true below. With maxCollisions 1, the first path conflict ends placement.
            if (++hitCount >= maxCollisions && shouldRetry) {
                return false;
            }
            if (shouldRetry) {
                continue;
            }
            // Leaves the rocket at tick 0 in its spawn state after the trial run.
            reset(0);
            return true;
        }
    }

    // ── Rendering ──────────────────────────────────────────────────────────────

    /** Interpolate between previous and current state for smooth rendering. */
    public void interpolate(float alpha) {
        // alpha 0 gives the previous state and 1 the current one.
        renderX = posX * alpha + prevX * (1f - alpha);
        renderY = posY * alpha + prevY * (1f - alpha);
        renderBobOffset = bobOffset * alpha + prevBobOffset * (1f - alpha);
    }

    /**
     * Draw the rocket with smooth interpolated position.
     * @param clip camera clipping rect
     * @param isGhostLayer when true, use the alternative sprite set
     */
    public void draw(Rectangle clip, boolean isGhostLayer) {
        if (tick < startTick || tick > endTick) {
            return;
        }

        switch (direction) {
            case DIR_RIGHT: {
                TextureAtlas.AtlasRegion t = isGhostLayer ? game.spriteLibrary.rocketSideGhost.getKeyFrame(animTime, true) : game.spriteLibrary.rocketSide.getKeyFrame(animTime, true);
                // These sprite offsets match getBounds, so the drawn rocket and its box coincide.
                game.ghoulRenderer.drawFlippedRect(t, renderX - width + height / 2 + scene.scrollX, renderY - height / 2 + renderBobOffset, width, height, false, false, clip);
                break;
            }
            case DIR_LEFT: {
                TextureAtlas.AtlasRegion t = isGhostLayer ? game.spriteLibrary.rocketSideGhost.getKeyFrame(animTime, true) : game.spriteLibrary.rocketSide.getKeyFrame(animTime, true);
                game.ghoulRenderer.drawFlippedRect(t, renderX - height / 2 + scene.scrollX, renderY - height / 2 + renderBobOffset, width, height, true, false, clip);
                break;
            }
            case DIR_UP: {
                TextureAtlas.AtlasRegion t = isGhostLayer ? game.spriteLibrary.rocketUpGhost.getKeyFrame(animTime, true) : game.spriteLibrary.rocketUp.getKeyFrame(animTime, true);
                game.ghoulRenderer.drawFlippedRect(t, renderX - width / 2 + scene.scrollX + renderBobOffset, renderY - width / 2, width, height, false, false, clip);
                break;
            }
            default: {
                TextureAtlas.AtlasRegion t = isGhostLayer ? game.spriteLibrary.rocketDownGhost.getKeyFrame(animTime, true) : game.spriteLibrary.rocketDown.getKeyFrame(animTime, true);
                game.ghoulRenderer.drawFlippedRect(t, renderX - width / 2 + scene.scrollX + renderBobOffset, renderY - height + width / 2, width, height, false, false, clip);
                break;
            }
        }
    }

    /**
     * Reset to spawn position.
     * @param fastForward ticks to advance (negative steps backward, 0 = none)
     */
    public void reset(int fastForward) {
        posX = startX;
        posY = startY;
        velocity = speed;
        phase = startPhase;
        tick = 0;
        // dt 0 leaves position and tick unchanged but recomputes bobOffset for startPhase.
        advance(0f);
        if (fastForward < 0) {
            for (int i = 0; i < -fastForward; i++) {
                advance(-0.01f);
            }
        } else if (fastForward > 0) {
            for (int i = 0; i < fastForward; i++) {
                advance(0.01f);
            }
        }
    }

    /** Advance the sprite animation time, clamped at zero. */
    public void advanceAnimation(float delta) {
        animTime = animTime + delta;
        if (animTime < 0) {
            animTime = 0;
        }
    }

    /**
     * Advance obstacle logic by dt (positive forward, negative backward).
     */
    public void advance(float dt) {
        // Handle forward/backward position and tick updates
        if (dt > 0) {
            tick++;
            if (tick < startTick || tick > endTick) {
                return;
            }
            // Acceleration starts only after delayTicks ticks of the active window. With the
            // default accelDelaySec of Float.MAX_VALUE, MAX_VALUE / 0.01f overflows to infinity
            // and the int cast saturates to Integer.MAX_VALUE, so this is never true.
            if (tick - startTick > delayTicks) {
                velocity += acceleration * dt;
            }
            posX += dirX * velocity * dt;
            posY += dirY * velocity * dt;
        } else if (dt < 0) {
            int prevTick = tick;
            tick--;
            // The window test uses the tick before decrementing, and the forward branch tests
            // after incrementing, so both directions skip the same steps.
            if (prevTick < startTick || prevTick > endTick) {
                return;
            }
            // Backward steps undo a forward step in reverse order: move with the current velocity
            // first, then remove the acceleration. A forward step followed by a backward one
            // restores posX, posY and velocity up to float rounding.
            posX += dirX * velocity * dt;
            posY += dirY * velocity * dt;
            if (prevTick - startTick > delayTicks) {
                velocity += acceleration * dt;
            }
        }

        // Sprite bobbing
        phase += dt;
        // Bobbing only advances on steps inside the active window, or with dt 0, because inactive
        // steps return above.
        phase = MathUtils.floatMod(phase, waveDuration);
        // The first half of the period eases from -waveAmplitude/2 up to +waveAmplitude/2, and the
        // second half eases back down. With 10 px and 4 s, the sprite goes from -5 to +5 in 2 s
        // and back in 2 s.
        if (phase < waveDuration / 2) {
            bobOffset = Interpolation.smooth.apply(phase / (waveDuration / 2)) * waveAmplitude - waveAmplitude / 2;
        } else {
            float smoothDownStep = 1 - Interpolation.smooth.apply((phase - waveDuration / 2) / (waveDuration / 2));
            bobOffset = smoothDownStep * waveAmplitude - waveAmplitude / 2;
        }
    }

    /** Award score bonus based on how close the rocket is to the player. */
    public void awardProximityScore() {
        // Only award while the rocket is active
        if (tick < startTick || tick > endTick) {
            return;
        }

        float distance;
        boolean isBehindPlayer = false;
        // In replay, distance is measured to the replay goose instead of the player.
        if (game.gameState == GameScreen.GameState.REPLAY) {
            distance = MathUtils.distance(posX + scene.scrollX, posY, game.replayGoose.renderX, game.replayGoose.renderY);
            // The rocket counts as behind once its x plus scrollX is strictly left of the goose.
            if (!(posX + scene.scrollX >= game.replayGoose.renderX)) {
                isBehindPlayer = true;
            }
        } else {
            distance = MathUtils.distance(posX + scene.scrollX, posY, game.playerGoose.renderX, game.playerGoose.renderY);
            if (!(posX + scene.scrollX >= game.playerGoose.renderX)) {
                isBehindPlayer = true;
            }
        }

        if (isBehindPlayer) {
            // Tighter thresholds once the rocket is behind the player
            if (distance < 200f) {
                game.stats.proximityPoints += 10;
            } else if (distance < 500f) {
                game.stats.proximityPoints += 5;
            } else if (distance < 1000f) {
                game.stats.proximityPoints += 1;
            }
        } else {
            // Ahead of the player, the 1-point band reaches 1500 px instead of 1000.
            if (distance < 200f) {
                game.stats.proximityPoints += 10;
            } else if (distance < 500f) {
                game.stats.proximityPoints += 5;
            } else if (distance < 1500f) {
                game.stats.proximityPoints += 1;
            }
        }
    }
}
