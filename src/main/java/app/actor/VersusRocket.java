/*
 * Animates a formation of three rockets that, once the versus countdown is over, fly right from
 * left of the panel and fade out when they reach a target point or when the game leaves its INIT
 * state. The state moves from INIT to FLYING on start, from FLYING to FADEOUT, and back to INIT
 * through reset once fully faded. updatePhysics drives movement, state and alpha, updateBob drives
 * the vertical bob and the animation clock, and render draws the three rockets from both.
 * initialize must run first to set the size and start position.
 */
package app.actor;

import app.game.GameScreen;
import app.ui.MathUtils;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;

public class VersusRocket {
    /**
     * Shared by all three bobs: each swings 5 units peak to peak over a 4-second cycle.
     */
    private static float amplitude = 5f;
    private static float period = 4f;
    private float elapsed;
    private float bobX;
    private float phaseX;
    private float bobY;
    private float phaseY;
    private float bobZ;
    private float phaseZ;
    private float posX;
    private float baseY;
    private float drawX;
    private float width;
    private float height;
    private float spare;
    private float alpha;
    private boolean bobReverse;
    private float bobRatio;

    private enum State {
        INIT, FLYING, FADEOUT
    }

    private State state;
    private boolean finished = false;
    /**
     * Set true only when the rocket reaches the target while the game state is still INIT. reset
     * clears it, so it stays true only during the roughly 0.25 s fade that follows.
     */
    public boolean hit = false;
    private GameScreen game;
    private boolean active;

    public VersusRocket(GameScreen game, boolean active) {
        this.game = game;
        this.active = active;
    }

    private void reset() {
        // render's rect ends height / 2 to the right of posX, so this start value puts the
        // rocket's right edge at x = -halfPanelWidth.
        this.posX = -(this.game.halfPanelWidth + this.height / 2.0f);
        this.baseY = (this.game.worldHeight / 2.0f) - 100.0f + 40.0f;
        this.spare = 0.0f;
        this.finished = false;
        this.hit = false;
        this.state = State.INIT;
        this.bobRatio = 0.0f;
        this.bobReverse = true;
        // Random starting phases in [0, period) keep the three rockets from bobbing in step.
        this.phaseX = com.badlogic.gdx.math.MathUtils.random(0f, period);
        this.phaseY = com.badlogic.gdx.math.MathUtils.random(0f, period);
        this.phaseZ = com.badlogic.gdx.math.MathUtils.random(0f, period);
    }

    /**
     * Distance left along x to the target at -43: 1000 when not flying, 0 once reached. Example:
     * posX -143 gives 100, which takes 2.5 s at 40 units per second.
     */
    public float getDistanceToTarget() {
        if (this.state != State.FLYING) return 1000.0f;
        float startY = -43.0f;
        if (this.posX >= startY) return 0.0f;
        return Math.abs(this.posX - startY);
    }

    public void initialize() {
        this.width = 110.0f;
        this.height = 55.88f;
        this.elapsed = 0.0f;
        this.state = State.INIT;
        // reset() derives posX from height, so width and height must be set before it runs.
        this.reset();
    }

    /**
     * ghost picks the ghost animation; both animations loop on elapsed, which updateBob advances.
     * The batch color's alpha carries the fade set by updatePhysics.
     */
    public void render(Rectangle bounds, boolean ghost) {
        if (!this.game.versusMatch.isTimeUp()) return;
        if (this.state == State.INIT) return;
        TextureAtlas.AtlasRegion frame = ghost
                ? this.game.spriteLibrary.rocketSideGhost.getKeyFrame(this.elapsed, true)
                : this.game.spriteLibrary.rocketSide.getKeyFrame(this.elapsed, true);
        this.drawX = this.posX;
        this.game.batch.setColor(1.0f, 1.0f, 1.0f, this.alpha);
        // The lead rocket. The other two sit 20 units behind it, one 50 above and one 50 below,
        // each with its own bob.
        this.game.ghoulRenderer.drawFlippedRect(frame, this.drawX - this.width + this.height / 2.0f, (this.baseY - this.height / 2.0f) + bobX, this.width, this.height, false, false, bounds);
        this.game.ghoulRenderer.drawFlippedRect(frame, this.drawX - this.width + this.height / 2.0f - 20.0f, (this.baseY - this.height / 2.0f) + bobY + 50.0f, this.width, this.height, false, false, bounds);
        this.game.ghoulRenderer.drawFlippedRect(frame, this.drawX - this.width + this.height / 2.0f - 20.0f, (this.baseY - this.height / 2.0f) + bobZ - 50.0f, this.width, this.height, false, false, bounds);
        // Restores the opaque color so later draws on the shared batch are not faded.
        this.game.batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public void start() {
        if (this.game.mode != GameScreen.GameMode.VERSUS) return;
        this.reset();
        this.state = State.FLYING;
    }

    public void updateBob(float dt) {
        if (!this.game.versusMatch.isTimeUp()) return;
        if (this.state == State.INIT) return;
        this.elapsed += dt;
        // Each phase advances by dt and is wrapped into one period. The first half eases the bob
        // from -2.5 up to +2.5 with smoothstep, and the second half eases it back down, so the
        // curve joins without jumps. Example: phase 1 gives t 0.5 and a bob of 0, and phase 2
        // gives +2.5.
        this.phaseX += dt;
        this.phaseX = MathUtils.floatMod(this.phaseX, period);
        if (this.phaseX < period / 2f) {
            float t = this.phaseX / (period / 2f);
            float eased = Interpolation.smooth.apply(t);
            this.bobX = eased * amplitude - amplitude / 2f;
        } else {
            float t = (this.phaseX - period / 2f) / (period / 2f);
            float eased = 1f - Interpolation.smooth.apply(t);
            this.bobX = eased * amplitude - amplitude / 2f;
        }
        this.phaseY += dt;
        this.phaseY = MathUtils.floatMod(this.phaseY, period);
        if (this.phaseY < period / 2f) {
            float t = this.phaseY / (period / 2f);
            float eased = Interpolation.smooth.apply(t);
            this.bobY = eased * amplitude - amplitude / 2f;
        } else {
            float t = (this.phaseY - period / 2f) / (period / 2f);
            float eased = 1f - Interpolation.smooth.apply(t);
            this.bobY = eased * amplitude - amplitude / 2f;
        }
        this.phaseZ += dt;
        this.phaseZ = MathUtils.floatMod(this.phaseZ, period);
        if (this.phaseZ < period / 2f) {
            float t = this.phaseZ / (period / 2f);
            float eased = Interpolation.smooth.apply(t);
            this.bobZ = eased * amplitude - amplitude / 2f;
        } else {
            float t = (this.phaseZ - period / 2f) / (period / 2f);
            float eased = 1f - Interpolation.smooth.apply(t);
            this.bobZ = eased * amplitude - amplitude / 2f;
        }
        // bobRatio ping-pongs between 0 and 1, taking half a second for each leg.
        if (this.bobReverse) {
            this.bobRatio += dt * 2f;
            if (this.bobRatio >= 1f) {
                this.bobRatio = 1f;
                this.bobReverse = !this.bobReverse;
            }
        } else {
            this.bobRatio -= dt * 2f;
            if (this.bobRatio <= 0f) {
                this.bobRatio = 0f;
                this.bobReverse = !this.bobReverse;
            }
        }
    }

    public void updatePhysics(float dt, GameScreen.GameState gameState) {
        if (!this.game.versusMatch.isTimeUp()) return;
        if (this.state == State.INIT) {
            this.alpha = 0.0f;
            return;
        }
        // The rocket keeps moving at 40 units per second during the fade as well.
        this.posX += dt * 40.0f;
        if (this.state == State.FLYING) {
            // Leaving the INIT game state ends the flight without a hit.
            if (gameState != GameScreen.GameState.INIT) {
                this.state = State.FADEOUT;
            } else if (this.posX >= -43.0f && this.alpha == 1.0f) {
                this.state = State.FADEOUT;
                this.hit = true;
            }
            this.alpha = 1.0f;
        } else if (this.state == State.FADEOUT) {
            float a = this.alpha;
            // Fades at 4 per second, so a full fade from 1 takes 0.25 s. The clamp lets alpha
            // reach exactly 0, after which reset returns the rocket to INIT at its start position.
            this.alpha = a - dt * 4.0f;
            if (this.alpha < 0.0f) this.alpha = 0.0f;
            if (this.alpha == 0.0f) this.reset();
        }
    }
}
