/*
 * Runs one runner on a versus lane as a state machine, driven by the runner's `state`.
 * `updateState` picks the transitions: start, death, forward or backward travel, and level
 * advance. `updateMovement` advances the per-tick counters and feeds recorded taps back in as
 * input. Forward and backward travel ease `stepCount` from 0 to `targetSteps` over
 * `travelDuration` along pow2 curves; `score` rises going forward and falls going back. When a
 * tick adds no step, the controller estimates how many ticks remain until the next one and keeps
 * that in `progress`, which `accumulateOffset` then measures against. `updateMovement` sets
 * `hitFlag` and `stopFlag`, and `updateState` clears them.
 */
package app.actor;

import app.game.GameScreen;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

public class CharacterController {
    /**
     * `travelled` is the elapsed time of the current travel, clamped to `travelDuration`.
     * `travelDuration` is set each time GO_FORWARD or GO_BACK is entered.
     */
    public float travelled, travelDuration;
    /**
     * `score` counts ticks while playing, then gains each forward step and loses each backward
     * step. `targetSteps` is the step count the current travel must reach, `stepCount` the steps
     * taken so far, and `stepDelta` the steps gained on the last movement tick. `idleTicks` grows
     * on ticks that move or rest and drops to 0 on a stalled travel tick.
     */
    public int score, targetSteps, stepCount, stepDelta, idleTicks;
    /**
     * Both flags are set together on a stalled travel tick. `hitFlag` blocks a second wait
     * estimate until `updateState` sees a positive `stepDelta`. `stopFlag` lasts only until the
     * next `updateState` in a travel state.
     */
    public boolean hitFlag, stopFlag;
    /**
     * `progress` holds the estimated ticks to the next step times 0.01. `progressOffset` restarts
     * at 0 at that moment.
     */
    public float progressOffset, progress;

    private GameScreen engine;
    private GhoulActor runner;
    private VersusPlayer lane;

    public CharacterController(GameScreen engine,GhoulActor runner,VersusPlayer lane) {
        this.engine = engine;
        this.runner = runner;
        this.lane = lane;

    }

    /**
     * The first call after a reset adds `frames` times 0.01, on the same scale as `progress`;
     * later calls add `offset` itself. For example, 3 frames give 0.03. If `frames` is 0,
     * `progressOffset` stays 0 and the next call takes this branch again.
     */
    public void accumulateOffset(float offset, float frames) {
        if (progressOffset==0) progressOffset+=frames*0.01f;
        else progressOffset+=offset;
    }

    public void updateState(float deltaTime) {
        switch(runner.state) {
            case INIT -> {
                // The first INIT pass only marks the lane ended and starts its rocket. Later
                // passes wait for `isMatched`, then kill the runner: 70 particles at x 0 and
                // mid-height, a shake, one life lost, and the rocket death animation from frame 0.
                if (!lane.endFlag) {
                    lane.endFlag=true;
                    lane.rocket.start();
                } else if (runner.isMatched()) {
                    for (int j = 0; j < 70; j++)
                        lane.particles.spawn(0f, engine.worldHeight / 2f - 50);
                    lane.addShake(1f);
                    lane.lives--;
                    runner.state = GameScreen. GameState.DEATH_VERSUS_ROCKET;
                    runner.animation = engine.spriteLibrary.deathAnimation;
                    runner.travel = 0;
                    runner.frame = 0;
                    runner.prevFrame = 0;
                    runner.fadePending = false;
                }
            }
            case INGAME_PLAYING -> {
                // Reaching `sliceCount` ends the level. Any overshoot past `levelLength` is kept
                // in `pendingOffset`. `advance` runs before `prevX` is shifted, so the shift uses
                // `layer1`'s length as it stands after the advance.
                if (score==lane.layer2.sliceCount) {
                    runner.pendingOffset=runner.posX-lane.layer2.levelLength;
                    score=0;
                    runner.setRunning(false);

                    engine.levelFlow.advance(lane);
                    runner.prevX-=lane.layer1.levelLength;
                } else {
                    // A triggered runner dies where it stands. The 20 particles spawn at its own
                    // position, and DEATH later slides it back.
                    if ((runner.isTriggered())) {
                        runner.animation = engine.spriteLibrary.deathAnimation;
                        runner.travel = 0;
                        runner.frame = 0;
                        runner.prevFrame = 0;
                        runner.state = GameScreen. GameState.DEATH;
                        runner.fadePending = false;

                        for (int j = 0; j < 20; j++) {
                            lane.particles.spawn(runner.posX, runner.posY);
                        }
                        lane.addShake(1f);
                        lane.lives--;
                    } else {
                        // The probe point is the hitbox centre x at its bottom edge, where y is
                        // the centre y minus the radius.
                        if ((lane.layer2.hero.containsPoint(runner.hitBox.x, runner.hitBox.y - runner.hitBox.radius / 2f))) {
                            runner.state= GameScreen. GameState.GO_FORWARD;
                            runner.fadePending = true;
                            runner.delayTimer = MathUtils.random(.1f, .2f);
                            travelled=0;
                            float dist = lane.layer2.levelLength-runner.posX;
                            // Duration grows with the remaining distance, counted in half-hitbox
                            // units: 0.3 per unit plus 0.2. For example, dist 200 and width 100
                            // give 4 units, so 1.2 + 0.2 = 1.4.
                            travelDuration = ((dist/(lane.layer2.hero.hitBox.width/2f))*.3f)+.2f;
                            runner.travel = 0;
                            runner.startX = runner.posX;
                            runner.startY = runner.posY;
                            // Forward travel covers the slices from progressOffset to the end of the
                            // level.
                            targetSteps = lane.layer2.sliceCount - lane.layer2.progressOffset;
                            stepCount=0;
                            // The spin is minus (360 plus the angle) in both branches. For angle
                            // 30 that gives -390, or -570 when the coin flip adds another -180 and
                            // sets `respawnPending`.
                            runner.speedScale=-0f;
                            if (runner.angle > 0f) {
                                runner.speedScale -= 360f + runner.angle;
                            } else {
                                runner.speedScale -= 360f + runner.angle;
                            }
                            if (MathUtils.randomBoolean()) {
                                runner.respawnPending = true;
                                runner.speedScale -= 180f;
                            }
                        } else if (lane.layer1.hero.containsPoint(runner.hitBox.x+ lane.layer1.levelLength, runner.hitBox.y - runner.hitBox.radius / 2f)) {
                            // The return distance is `posX` itself, still measured in `layer2`'s
                            // half-hitbox units. For example, `posX` 150 and width 100 give 3
                            // units, so 0.9 + 0.2 = 1.1.
                            travelDuration = ((runner.posX /(lane.layer2.hero.hitBox.width/2f))*.3f)+.2f;
                            travelled=0;
                            stepCount=0;
                            // Going back covers the progressOffset steps.
                            targetSteps = lane.layer2.progressOffset;
                            runner.state= GameScreen. GameState.GO_BACK;
                            runner.fadePending = true;
                            runner.delayTimer = MathUtils.random(.1f, .2f);
                            runner.startX = runner.posX;
                            runner.startY = runner.posY;
                            runner.travel = 0;
                            runner.returning = true;
                            runner.speedScale=0f;
                            // The spin here is positive: 360 minus the angle. For angle 30 that
                            // gives 330, or 510 with the extra 180.
                            if (runner.angle > 0f) {
                                runner.speedScale += 360f - runner.angle;
                            } else {
                                runner.speedScale += 360f - runner.angle;
                            }
                            if (MathUtils.randomBoolean()) {
                                runner.respawnPending = true;
                                runner.speedScale += 180f;
                            }
                        }
                    }
                }
            }
            case GO_FORWARD -> {
                // `stopFlag` is cleared one `updateState` after being set. `hitFlag` clears only
                // after a tick that gained a step, which re-arms the wait estimate for the next
                // stall.
                if (stopFlag)
                    stopFlag = false;
                if (stepDelta>0)
                    hitFlag = false;
                // Forward travel complete: running resumes, the lane moves to the next level, and
                // the runner goes back to INIT.
                if (stepCount == targetSteps) {
                    score=0;
                    runner.setRunning(true);
                    engine.levelFlow.advance(lane);
                    runner.state= GameScreen.GameState.INIT;
                    runner.prevX-=lane.layer1.levelLength;
                }
            }
            case GO_BACK -> {
                if (stopFlag)
                    stopFlag = false;
                if (stepDelta>0)
                    hitFlag = false;
                // Backward travel ends in INIT with no level change.
                if (stepCount == targetSteps) {
                    score=0;
                    runner.setRunning(true);
                    runner.state= GameScreen.GameState.INIT;
                }
            }
            case DEATH -> {
                // The death pose holds until travel reaches 0.2. Then the runner slides back over
                // the progressOffset steps in a fixed 0.5. Because returning is false, it uses
                // pow2In, and the 720 adds two extra turns.
                if (runner.travel >= .2f) {
                    travelDuration = .5f;
                    travelled = 0;
                    stepCount=0;
                    targetSteps = lane.layer2.progressOffset;
                    runner.state= GameScreen. GameState.GO_BACK;
                    runner.startX = runner.posX;
                    runner.startY = runner.posY;
                    runner.travel = 0;
                    runner.returning = false;
                    runner.tickTimer = 0f;
                    // Starting from 720 and adding 360 minus the angle: angle 30 gives 720 + 330 =
                    // 1050.
                    runner.speedScale=720f;
                    if (runner.angle > 0f) {
                        runner.speedScale += 360f - runner.angle;
                    } else {
                        runner.speedScale += 360f - runner.angle;
                    }
                }
            }
            case DEATH_VERSUS_ROCKET -> {
                // The lane's rocket restarts only while it still has lives.
                if (runner.travel >= .2f) {
                    // After 0.2 of travel the runner goes back to INIT with the flight animation
                    // from frame 0.
                    runner.state= GameScreen. GameState.INIT;
                    runner.travel = 0;
                    runner.animation = engine.spriteLibrary.vsBirdFlight;
                    runner.travel = 0;
                    runner.frame = 0;
                    runner.prevFrame = 0;
                    if (lane.lives>0)
                        lane.rocket.start();
                }
            }
        }
    }

    public void updateMovement(float deltaTime) {
        // Replay playback starts only once the versus match is ready and its time is up. tds holds
        // the tick numbers of the taps, and each entry fires only when inputTick equals it
        // exactly. The values must therefore rise strictly, or playback stalls at the first
        // repeated or past tick.
        if (engine.mode== GameScreen.GameMode.VERSUS&&engine.versusMatch.isReady()&&engine.versusMatch.isTimeUp()) {
            // `inputTick` advances only on ticks where the condition above holds, so replay timing
            // counts from the moment time is up.
            runner.inputTick++;
            if (runner.eventIndex<lane.replay.getTds().length) {
                if (runner.inputTick==lane.replay.getTds()[runner.eventIndex]) {
                    runner.eventIndex++;
                    // A tap in INIT starts play; a tap while playing asks for a restart. In any
                    // other state the tap is still consumed, so `eventIndex` moves on.
                    if (runner.state== GameScreen.GameState.INIT) {
                        runner.state= GameScreen.GameState.INGAME_PLAYING;
                        runner.restartPending=true;
                    }
                    else if (runner.state== GameScreen.GameState.INGAME_PLAYING) {
                        runner.restartPending=true;
                    } else {
                        System.out.println("wrong simlogic versus state... happens only with bad replays...");
                    }
                }
            }
        }
        switch(runner.state) {
            case INGAME_PLAYING -> {
                // While playing, `score` counts ticks, and `updateState` compares it with
                // `sliceCount` to end the level.
                score++;
                idleTicks++;
            }
            case GO_FORWARD -> {
                travelled += deltaTime;
                if (travelled > travelDuration)
                    travelled = travelDuration;
                // `travelled` has already advanced and been clamped before this early exit, so a
                // finished travel stays at its full duration.
                if (stepCount==targetSteps)
                    break;
                // The eased fraction scales `targetSteps` and is truncated. For example, halfway
                // through with 10 steps, pow2Out(0.5) = 0.75, so the step is 7.
                int newStep = (int) (Interpolation.pow2Out.apply(travelled/ travelDuration)*targetSteps);
                stepDelta = newStep- stepCount;
                if (stepDelta > 0) {
                    idleTicks++;
                } else {
                    idleTicks = 0;
                }
                // Runs only when this tick added no step, so `newStep` equals `stepCount`, which
                // is below `targetSteps`. At the full duration the curve reaches `targetSteps`, so
                // the loop ends once time is capped. Example: duration 1, 10 steps, `travelled`
                // 0.5, `deltaTime` 0.016. Virtual times 0.5, 0.516, 0.532 and 0.548 still give 7,
                // and 0.564 gives 8. That makes 5 frames, so `progress` is 0.05.
                if (!hitFlag && stepDelta == 0 && travelled < travelDuration) {
                    // count the frames until the eased position reaches the next step
                    float virtualTime = travelled;
                    int virtualFrames = 1;
                    while (((int) (Interpolation.pow2Out.apply(virtualTime / travelDuration) * targetSteps)) <= newStep) {
                        virtualFrames++;
                        virtualTime += deltaTime;
                        if (virtualTime >= travelDuration) virtualTime = travelDuration;
                    }
                    hitFlag = true;
                    stopFlag = true;
                    progressOffset = 0;
                    progress = (virtualFrames)*0.01f;
                }
                // Forward steps count toward both `stepCount` and `score`.
                stepCount+= stepDelta;
                score+= stepDelta;
            }
            case GO_BACK -> {
                travelled += deltaTime;
                if (travelled > travelDuration)
                    travelled = travelDuration;
                if (stepCount==targetSteps)
                    break;
                // A voluntary return uses pow2Out. A return after death (returning false) uses
                // pow2In.
                float progressNorm = runner.returning?Interpolation.pow2Out.apply(travelled/travelDuration):Interpolation.pow2In.apply(travelled/travelDuration);
                // With `returning` false, pow2In is simply the square. For example, halfway with
                // 10 steps gives 0.25 times 10, so the step is 2.
                int newStep = (int) (progressNorm*targetSteps);
                stepDelta = newStep- stepCount;
                if (stepDelta > 0) {
                    idleTicks++;
                } else {
                    idleTicks = 0;
                }
                if (!hitFlag && stepDelta == 0 && travelled < travelDuration) {
                    // count the frames until the eased position reaches the next step
                    float virtualTime = travelled;
                    int virtualFrames = 1;
                    while (((int) ((runner.returning ? Interpolation.pow2Out.apply(virtualTime / travelDuration) : Interpolation.pow2In.apply(virtualTime / travelDuration)) * targetSteps)) <= newStep) {
                        virtualFrames++;
                        virtualTime += deltaTime;
                        if (virtualTime >= travelDuration) virtualTime = travelDuration;
                    }
                    hitFlag = true;
                    stopFlag = true;
                    progressOffset = 0;
                    progress = (virtualFrames)*0.01f;
                }
                stepCount+= stepDelta;
                // Backward steps take away from `score`, reversing what forward travel added.
                score-= stepDelta;
            }
            case DEATH -> {
                // Only ticks are counted here; `updateState` moves DEATH on once the runner's
                // travel reaches 0.2.
                idleTicks++;
            }
            case TRANSITION_MODE -> {
                // Outside play and travel, `score` is held at 0, so play starts counting from
                // zero.
                score=0;
                idleTicks++;
            }
            case INIT -> {
                score=0;
                idleTicks++;
            }
        }
    }

}
