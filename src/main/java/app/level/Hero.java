package app.level;

import app.game.Game;
import random.Body;
import random.Collision;
import random.Rect;

/**
 * Hero entity for the level.
 *
 * Tracks position and hitbox, manages fuel/hold timing, and handles hero reset.
 */

public class Hero {
    public Rect hitBox;
    private Rect groundBox;
    public float x;
    public float y;
    private float playTime;
    public float holdTime;
    public float fuel;
    public boolean disabled;
    private Game game;
    private LevelGenerator level;

    public Hero(Game game, LevelGenerator level) {
        this.hitBox = new Rect();
        this.groundBox = new Rect();
        this.playTime = 0.0F;
        this.holdTime = 0.0F;
        this.fuel = 1.0F;
        this.disabled = false;
        this.game = game;
        this.level = level;
    }

    public boolean collidesWith(Body rocket) {
        return Collision.overlaps(rocket, this.groundBox);
    }

    public boolean containsPoint(float x, float y) {
        // Always false during the first 3 seconds of playTime, which only advances in
        // INGAME_PLAYING and restarts through resetPlayTime.
        return this.playTime < 3.0F ? false : this.hitBox.contains(x, y);
    }

    public void reset() {
        this.x = this.level.levelLength;
        this.y = 466.36362F;
        // The hitbox is 300 wide, centred on x, and spans from y - 103.090904 up to y. For x =
        // 1000 it covers 850 to 1150.
        this.hitBox.set(this.x - 150.0F, this.y - 103.090904F, 300.0F, 103.090904F);
        // The ground box runs from 0 to the hitbox bottom and is 118 wide, centred 5 left of x.
        this.groundBox.set(this.x - 59.0F - 5.0F, 0.0F, 118.0F, this.y - 103.090904F);
        this.holdTime = 0.0F;
        this.fuel = 1.0F;
        this.disabled = false;
        // Each check below disables the hero on its own; none of them re-enables it.
        if (!this.game.groundState.isActive()) {
            this.fuel = 0.0F;
            this.disabled = true;
        }

        if (this.level.levelIndex < this.game.levelSequence.levels.count() || this.level.levelIndex % 5 != 0 || this.level.levelIndex == 0) {
            this.fuel = 0.0F;
            this.disabled = true;
        }

        if (this.game.mode == Game.GameMode.VERSUS) {
            this.fuel = 0.0F;
            this.disabled = true;
        }

    }

    public void resetPlayTime() {
        this.playTime = 0.0F;
    }

    public void disable() {
        this.disabled = true;
    }

    /**
     * Fuel is forced to 0 outside LEVEL mode, before the last level or once empty. While disabled,
     * fuel drains only after holdTime passes 1 and is clamped at 0; reset() refills it.
     */
    public void update(float delta, Game.GameState state) {
        if (state == Game.GameState.INGAME_PLAYING) {
            this.playTime += delta;
        }

        if (this.game.mode != Game.GameMode.LEVEL || this.level.levelIndex < this.game.levelSequence.levels.count() - 1 || this.fuel <= 0.0F) {
            this.fuel = 0.0F;
        } else if (this.disabled) {
            this.holdTime += delta;
            if (this.holdTime > 1.0F && this.fuel > 0.0F) {
                this.fuel -= delta;
            }

            this.fuel = this.fuel < 0.0F ? 0.0F : this.fuel;
        }

    }
}
