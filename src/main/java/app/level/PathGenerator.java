/*
 * Simulates the player in 0.01-second steps to decide when it flaps, writing each flap time into
 * level.flapTimes. The run switches between numbered flap behaviors in timed segments drawn from
 * game.rng.level. addPoint stamps path points with the current simulated time into
 * level.geoPoints, and generate must run first to bind that list.
 */
package app.level;

import app.game.GameScreen;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Generates a time-based path for a level.
 *
 * Simulates player movement in fixed time steps, records the times at which
 * points should be taken, and collects the resulting path points.
 */

public class PathGenerator {
    private GameScreen game;
    public FloatArray flapTimes;
    private Array<PathPoint> points;
    private int stepCount;
    /**
     * Simulated elapsed time, advanced 0.01 per step; generate sets it back to 0 at the end, so a
     * later addPoint stamps time 0.
     */
    private float distance;
    public boolean flapNow;

    public PathGenerator(GameScreen game) {
        this.game = game;
    }

    /**
     * Clears level.geoPoints and level.flapTimes and refills flapTimes with the times at
     * which the goose flaps. PathPoints themselves come in through addPoint.
     */
    public void generate(LevelGenerator level) {
        this.points = level.geoPoints;
        this.points.clear();
        this.flapTimes = level.flapTimes;
        this.flapTimes.clear();
        this.distance = 0.0F;
        this.stepCount = 0;
        this.game.player.reset();
        // Time 0 is always recorded, matching the forced flap on the opening step.
        this.flapTimes.add(this.distance);
        float spawnTime = this.game.rng.level.range(0.5F, 1.0F);
        float levelLength = this.game.rng.level.range(1.0F, 4.0F);
        float levelDistance = levelLength * this.game.levelConfig.speed;
        // Behavior 0 runs first, and a segment lasts until timerDist passes levelDistance, 1 to 4
        // times levelConfig.speed.
        int behavior = 0;
        float peakBehavior2 = this.game.rng.level.range(0.1F, 0.85F);
        this.flapNow = true;
        this.distance = this.distance + 0.01F;
        ++this.stepCount;
        this.game.player.update(0.01F);
        float lastRecorded = 0.0F;
        float timer = 0.0F;
        float timerDist = 0.0F;

        float p;
        do {
            timer += 0.01F;
            this.distance = this.distance + 0.01F;
            timerDist += 0.01F;
            ++this.stepCount;
            this.flapNow = false;
            int nextBehavior;
            if (timerDist > levelDistance) {
                // Behaviors 3 and 4 repeat on a coin flip; otherwise a random behavior is drawn,
                // which pipe and saw patterns bias toward 4 and the rocket patterns replace with
                // 4, 5, 2 or 6.
                if (behavior == 3 && this.game.rng.level.nextBoolean()) {
                    nextBehavior = 3;
                } else if (behavior == 4 && this.game.rng.level.nextBoolean()) {
                    nextBehavior = 4;
                } else {
                    nextBehavior = this.game.rng.level.randomInt(0, 4);
                    if (this.game.levelConfig.pattern.equals("pipe_level") && this.game.rng.level.chance(0.75F)) {
                        nextBehavior = 4;
                    }

                    if (this.game.levelConfig.pattern.equals("saw_level") && this.game.rng.level.chance(0.75F)) {
                        nextBehavior = 4;
                    }

                    if (this.game.levelConfig.pattern.equals("special_rockets_right_to_left_dist") || this.game.levelConfig.pattern.equals("rocket_chaos_up_down")) {
                        if (this.game.rng.level.chance(0.33F)) {
                            nextBehavior = 4;
                        } else if (this.game.rng.level.chance(0.35F)) {
                            nextBehavior = 5;
                        } else if (this.game.rng.level.nextBoolean()) {
                            nextBehavior = 2;
                        } else {
                            nextBehavior = 6;
                        }
                    }
                }

                levelLength = this.game.rng.level.range(1.0F, 4.0F);
                levelDistance = levelLength * this.game.levelConfig.speed;
                // Behavior 3 holds a fresh altitude fraction for a segment of exactly speed;
                // behavior 4 uses an unscaled 0.5–1.0 segment and moves the fraction to the other
                // half of the screen, e.g. 0.7 becomes a value in 0.1–0.49.
                if (nextBehavior == 3) {
                    levelDistance = 1.0F * this.game.levelConfig.speed;
                    peakBehavior2 = this.game.rng.level.range(0.1F, 0.85F);
                }

                if (nextBehavior == 4) {
                    levelDistance = this.game.rng.level.range(0.5F, 1.0F);
                    if (peakBehavior2 > 0.5F) {
                        peakBehavior2 = this.game.rng.level.range(0.1F, 0.49F);
                    } else {
                        peakBehavior2 = this.game.rng.level.range(0.51F, 0.85F);
                    }

                    timerDist = 0.0F;
                } else {
                    timerDist = 0.0F;
                }

                behavior = nextBehavior;
            }

            // Flaps after random 0.1–0.8 intervals, never within 200 of the top and always below
            // height 100.
            if (behavior == 0) {
                if (timer > spawnTime) {
                    spawnTime = this.game.rng.level.range(0.1F, 0.8F);
                    this.flapNow = true;
                    timer = 0.0F;
                }

                if (this.game.player.y > (float)this.game.worldHeight - 200.0F) {
                    this.flapNow = false;
                } else if (this.game.player.y < 100.0F) {
                    this.flapNow = true;
                }
            } else if (behavior == 1) {
                // Shorter 0.1–0.5 intervals, also forcing a flap below height 100.
                if (timer > spawnTime) {
                    spawnTime = this.game.rng.level.range(0.1F, 0.5F);
                    this.flapNow = true;
                    timer = 0.0F;
                }

                if (!(this.game.player.y > (float)this.game.worldHeight - 200.0F) && this.game.player.y < 100.0F) {
                    this.flapNow = true;
                }
            } else if (behavior == 2) {
                if (timer > spawnTime) {
                    spawnTime = this.game.rng.level.range(0.6F, 1.0F);
                    this.flapNow = true;
                    timer = 0.0F;
                }

                // Near either edge, the flap is cancelled and the next is rescheduled 0.1–0.2
                // away.
                if (this.game.player.y > (float)this.game.worldHeight - 300.0F || this.game.player.y < 300.0F) {
                    spawnTime = this.game.rng.level.range(0.1F, 0.2F);
                    this.flapNow = false;
                    timer = 0.0F;
                }
            } else if (behavior == 3) {
                // Flaps on each step the player is below worldHeight times the fraction, e.g.
                // below 480 with height 800 and fraction 0.6.
                if (this.game.player.y < (float)this.game.worldHeight * peakBehavior2) {
                    this.flapNow = true;
                    timer = 0.0F;
                }
            } else if (behavior == 4) {
                if (this.game.player.y < (float)this.game.worldHeight * peakBehavior2) {
                    this.flapNow = true;
                    timer = 0.0F;
                }
            } else if (behavior == 5) {
                // Behavior 5 asks for a flap every step, limited only by the spacing rule below;
                // behavior 6 never flaps.
                this.flapNow = true;
                timer = 0.0F;
            } else if (behavior == 6) {
                timer = 0.0F;
            }

            p = this.distance;
            // In the last second, flaps are allowed only below half the world height, whatever the
            // behavior.
            if (p > this.game.levelConfig.length - 1.0F) {
                this.flapNow = false;
                if (this.game.player.y < (float)this.game.worldHeight / 2.0F) {
                    this.flapNow = true;
                }
            }

            // nextBehavior is reused as a flag: behavior 5 needs 0.16 between recorded flaps and
            // others need 0.1; a flap at 2.38 after one at 2.30 is dropped.
            nextBehavior = behavior == 5 ? 1 : 0;
            float maxDistance;
            if (nextBehavior != 0) {
                maxDistance = 0.16F;
            } else {
                maxDistance = 0.1F;
            }

            if (p - lastRecorded < maxDistance) {
                this.flapNow = false;
            }

            if (this.flapNow) {
                lastRecorded = p;
            }

            if (this.flapNow) {
                this.flapTimes.add(p);
            }

            // The loop ends when stepCount reaches length / 0.01 truncated, e.g. 2000 steps for
            // length 20.
            this.game.player.update(0.01F);
        } while(this.stepCount != (int)(this.game.levelConfig.length / 0.01F));

        this.distance = 0.0F;
    }

    /**
     * points is null until generate has run.
     */
    public void addPoint(float xPos, float yPos) {
        PathPoint point = new PathPoint();
        point.xPos = xPos;
        point.yPos = yPos;
        point.time = this.distance;
        this.points.add(point);
    }

    public class PathPoint {
        public float xPos;
        public float yPos;
        public float time;
    }
}
