/*
 * Places a hero at the far end of the level and decides whether it starts enabled. reset sets a
 * fixed-size hit box and a ground column beneath it, and switches the hero off with no fuel unless
 * game status, mode and level index allow otherwise. update advances play time and drains fuel.
 * collidesWith tests a circle against the ground column, and containsPoint tests the hit box.
 */
package app.level;

import app.game.GameScreen;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

/**
 * Hero entity for the level.
 *
 * Tracks position and hitbox, manages fuel/hold timing, and handles hero reset.
 */

public class Hero {
    public Rectangle hitBox;
    private Rectangle groundBox;
    public float x;
    public float y;
    private float playTime;
    public float holdTime;
    public float fuel;
    public boolean disabled;
    private GameScreen game;
    private LevelGenerator level;

    public Hero(GameScreen game, LevelGenerator level) {
        this.hitBox = new Rectangle();
        this.groundBox = new Rectangle();
        this.playTime = 0.0F;
        this.holdTime = 0.0F;
        this.fuel = 1.0F;
        this.disabled = false;
        this.game = game;
        this.level = level;
    }

    /**
     * Tests against groundBox, the column from y 0 up to the bottom of hitBox, not against hitBox
     * itself.
     */
    public boolean collidesWith(Circle rocket) {
        return Intersector.overlaps(rocket, this.groundBox);
    }

    public boolean containsPoint(float x, float y) {
        // While play time is below 3 seconds, every point misses, whatever the hit box holds.
        return this.playTime < 3.0F ? false : this.hitBox.contains(x, y);
    }

    public void reset() {
        this.x = this.level.levelLength;
        this.y = 466.36362F;
        this.hitBox.set(this.x - 150.0F, this.y - 103.090904F, 300.0F, 103.090904F);
        this.groundBox.set(this.x - 59.0F - 5.0F, 0.0F, 118.0F, this.y - 103.090904F);
        this.holdTime = 0.0F;
        this.fuel = 1.0F;
        this.disabled = false;
        if (!this.game.gameStatus.isActive()) {
            this.fuel = 0.0F;
            this.disabled = true;
        }

        // The hero stays enabled only when the game is active, levelIndex is a nonzero multiple of
        // 5 no lower than zoneCount, and the mode is not VERSUS; with zoneCount 3, index 5
        // qualifies but 4 does not.
        if (this.level.levelIndex < this.game.zoneCount || this.level.levelIndex % 5 != 0 || this.level.levelIndex == 0) {
            this.fuel = 0.0F;
            this.disabled = true;
        }

        if (this.game.mode == GameScreen.GameMode.VERSUS) {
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

    public void update(float delta, GameScreen.GameState state) {
        if (state == GameScreen.GameState.INGAME_PLAYING) {
            this.playTime += delta;
        }

        // Fuel survives only in LEVEL mode from level zoneCount - 1 on, and drains only while
        // disabled: after one second of holdTime it falls by delta per call, so a full 1.0 lasts
        // about one more second.
        if (this.game.mode != GameScreen.GameMode.LEVEL || this.level.levelIndex < this.game.zoneCount - 1 || this.fuel <= 0.0F) {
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
