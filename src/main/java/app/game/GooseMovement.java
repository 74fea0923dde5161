/*
 * Moves the goose through GameScreen.gameState. While playing, it counts one slice per tick and
 * checks for collisions and nest contacts. A nest hit or a death starts an eased walk that carries
 * stepsDone toward totalSteps. A walk is set up by writing duration, progress, stepsDone and
 * totalSteps before the state changes. tickMovement then only needs progress to reach duration,
 * and updateState ends the walk once stepsDone equals totalSteps. Both methods share these
 * instance fields and the GameScreen, so the counters written by one are the inputs of the other.
 */
package app.game;

import com.renneno.tap.tap.goose.premium.json.JEvent;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

/**
 * Runs the walk between levels: tickMovement advances eased step counters and distance each tick,
 * and updateState turns those counters, collisions and nest contacts into game.gameState changes.
 */
public class GooseMovement {
    
    /**
     * Shared screen whose state, levels, goose and services this class reads and changes; it is
     * only assigned in the constructor.
     */
    private GameScreen game;

    public GooseMovement(GameScreen game) {
        this.game = game;
    }

    /**
     * Seconds elapsed in the current walk, clamped to duration by tickMovement and divided by
     * duration to get the easing input.
     */
    public float progress;
    /**
     * Length of the current walk in seconds: 0.5 after a death, or 0.2 plus a distance-scaled part
     * after a nest contact.
     */
    public float duration;
    /**
     * Slice counter: plus 1 per tick while playing or replaying, moved by stepDelta during walks
     * (up going forward, down going back), and zeroed in INIT, TRANSITION_MODE and
     * DEATH_VERSUS_ROCKET and whenever a level ends; updateState compares it to
     * activeLevel.sliceCount.
     */
    public int distance;
    /**
     * Steps the current walk must make; updateState ends the walk when stepsDone equals it.
     */
    public int totalSteps;
    public int stepsDone;
    /**
     * Steps gained in the last walk tick; never negative, because progress and both easing curves
     * only increase.
     */
    public int stepDelta;
    /**
     * Counts ticks in most states; during a walk it increments on ticks that gain a step and drops
     * to 0 on ticks that gain none.
     */
    public int idleTicks;
    /**
     * Set when a walk tick gains no step, and cleared by updateState once steps resume; while it
     * is set, no new stall is measured.
     */
    public boolean stalled;
    /**
     * True from the tick that starts a stall until the next updateState in a walk state clears it,
     * so it marks a single stall start.
     */
    public boolean justStalled;
    /**
     * Time since the current stall began; tickMovement resets it to 0 and advance adds to it.
     */
    public float stallTimer;
    /**
     * Predicted stall length, 0.01 s per simulated tick until the next step, so at least 0.02.
     */
    public float stallDuration;

    /**
     * tickMovement zeroes stallTimer at each stall start, so the first call after that takes the
     * fixed branch and later calls add the frame delta.
     */
    public void advance(float delta, float speed) {
        // a freshly reset stall timer starts with a fixed tick scaled by speed
        if (stallTimer == 0.0f) {
            stallTimer += 0.01f * speed;
        } else {
            stallTimer += delta;
        }
    }

    /**
     * Reads the counters written by tickMovement and the goose's animation progress, then writes
     * the next gameState together with the goose setup that state expects.
     */
    public void updateState(float delta) {
        switch (game.gameState) {
            case INIT: {
                if (game.mode == GameScreen.GameMode.VERSUS) {
                    // The first INIT pass of a versus match only arms the rocket; hits are checked
                    // from the next call on.
                    if (!game.versusMatch.active) {
                        game.versusMatch.active = true;
                        game.versusRocket.start();
                        break;
                    }
                    // A rocket hit costs one life: 70 feathers burst at x 0 just below mid-height,
                    // the versusCounter is logged in replayLog.second, and the replays are built
                    // once livesStart reaches 0.
                    if (game.versusRocket.hit) {
                        for (int i = 0; i < 70; i++) game.featherEmitter.spawn(0.0f, game.worldHeight / 2.0f - 50.0f);
                        game.shake.addFlap(1.0f);
                        game.vibrator.vibrate(1);
                        int random1 = MathUtils.random(1, 5);
                        game.soundManager.play("goose_death_" + random1, true, 0.9f);
                        game.versusMatch.livesStart--;
                        game.analytics.onVersusDeath();
                        game.versusMatch.replayLog.second.add(game.playerGoose.versusCounter);
                        if (game.versusMatch.livesStart <= 0) {
                            game.versusMatch.createReplays();
                        }
                        // Clearing hit stops the same hit from costing a second life on the next
                        // call.
                        game.versusRocket.hit = false;
                        game.gameState = GameScreen.GameState.DEATH_VERSUS_ROCKET;
                        PlayerGoose goose = game.playerGoose;
                        // The die animation starts from its first frame, and DEATH_VERSUS_ROCKET
                        // waits on goose.progress.
                        goose.animation = game.spriteLibrary.dieAnim;
                        goose.progress = 0.0f;
                        goose.animTime = 0.0f;
                        goose.prevAnimTime = 0.0f;
                        goose.holding = false;
                    }
                }
            }
            break;
            case DEATH: {
                PlayerGoose goose = game.playerGoose;
                // Waits until the die animation reaches progress 0.2, then walks back progressOffset
                // steps over 0.5 s.
                if (goose.progress >= 0.2f) {
                    duration = 0.5f;
                    progress = 0.0f;
                    stepsDone = 0;
                    totalSteps = game.activeLevel.progressOffset;
                    game.gameState = GameScreen.GameState.GO_BACK;
                    goose.startX = goose.posX;
                    goose.startY = goose.posY;
                    goose.progress = 0.0f;
                    goose.reversed = false;
                    goose.trailTimer = 0.0f;
                    goose.spinSpeed = 720.0f;
                    // Both branches give 1080 minus the angle; for example, angle 90 gives 990 and
                    // angle -90 gives 1170.
                    if (goose.angle > 0.0f) {
                        goose.spinSpeed = 720.0f + (360.0f - goose.angle);
                    } else {
                        goose.spinSpeed = 720.0f + 360.0f - goose.angle;
                    }
                }

            }
            break;
            case DEATH_VERSUS_ROCKET: {
                PlayerGoose goose = game.playerGoose;
                // Once the die animation reaches 0.2, the goose returns to INIT in the fly
                // animation, started partway through its duration; the rocket restarts only while
                // lives remain.
                if (goose.progress >= 0.2f) {
                    game.gameState = GameScreen.GameState.INIT;
                    goose.progress = 0.0f;
                    Animation nextAnim = game.spriteLibrary.flyAnim;
                    goose.animation = nextAnim;
                    goose.progress = 0.0f;
                    goose.animTime = nextAnim.getAnimationDuration() * 0.41666666f;
                    goose.prevAnimTime = game.playerGoose.animTime;
                    if (game.versusMatch.livesStart > 0) {
                        game.versusRocket.start();
                    }
                }
            }
            break;
            case GO_FORWARD: {
                // justStalled lasts one update: the next pass through this case after tickMovement
                // set it clears it.
                if (justStalled) justStalled = false;
                if (stepDelta > 0) stalled = false;
                // Equality is reached because at progress == duration both easings return 1, which
                // makes targetSteps equal totalSteps.
                if (stepsDone == totalSteps) {
                    distance = 0;
                    game.playerGoose.setVariant(0);
                    game.playerGoose.respawn(true);
                    if (game.mode == GameScreen.GameMode.LEVEL) {
                        game.levelFlow.nextLevel();
                    } else {
                        game.levelFlow.nextVersusLevel();
                    }
                    
                    game.gameState = GameScreen.GameState.INIT;
                    // prevX is shifted back by previousLevel.levelLength, read after nextLevel,
                    // the same shift REPLAY applies to replayGoose.
                    game.playerGoose.prevX -= game.previousLevel.levelLength;
                    if (game.mode == GameScreen.GameMode.LEVEL) {
                        // A pending popup gets a 0.5 s delay and takes precedence over the rate
                        // request on this pass.
                        if (game.popup.isPending()) {
                            game.popup.delay = 0.5f;
                            break;
                        }
                        // Showing the rate dialog consumes the pending request and raises the
                        // stored count of rate requests by one.
                        if (game.rateRequestPending && game.gameState == GameScreen.GameState.INIT) {
                            game.rateRequestPending = false;
                            game.stageController.menuView.setNumRateRequests(game.stageController.menuView.getNumRateRequests() + 1);
                            game.rateDialog.show();
                        }
                    }
                }
            }
            break;
            case GO_BACK: {
                if (justStalled) justStalled = false;
                if (stepDelta > 0) stalled = false;
				
                if (stepsDone == totalSteps) {
                    distance = 0;
                    // A reversed walk (after landing back on the previous nest) respawns with
                    // variant 0; a walk after a death uses variant 1.
                    if (game.playerGoose.reversed) {
                        game.playerGoose.setVariant(0);
                    } else {
                        game.playerGoose.setVariant(1);
                    }
                    
                    game.playerGoose.respawn(true);
                    game.gameState = GameScreen.GameState.INIT;

                    game.background.reset();
                    if (game.mode == GameScreen.GameMode.LEVEL) {
                        // On the first level the goose goes straight into play and the tutorial
                        // restarts; gameState is then INGAME_PLAYING, so the rate-request check
                        // below is skipped.
                        if (game.activeLevel.levelIndex == 0) {
                            game.gameState = GameScreen.GameState.INGAME_PLAYING;
                            game.playerGoose.initPosition();
                            game.tutorialOverlay.reset();
                        }
                        // An empty wallet opens the shop and skips both the popup delay and the
                        // rate request.
                        if (!game.wallet.hasAny()) {
                            game.geeseShopPopup.open(false);
                            break;
                        }
                        if (game.popup.isPending()) {
                            game.popup.delay = 0.5f;
                            break;
                        }
                        if (game.rateRequestPending && game.gameState == GameScreen.GameState.INIT) {
                            game.rateRequestPending = false;
                            game.stageController.menuView.setNumRateRequests(game.stageController.menuView.getNumRateRequests() + 1);
                            game.rateDialog.show();
                        }
                    } else if (game.versusMatch.livesStart <= 0)
                        game.versusMatch.createReplays();
                }
            }
            break;
            case INGAME_PLAYING: {
                // During the tutorial fly-in, reaching triggerX pauses the tutorial; tickMovement
                // handles the pause stage from there.
                if (game.activeLevel.levelIndex == 0) 
                    switch (game.tutorialOverlay.stage) {
                        case FLIGH_IN:
                            if (game.playerGoose.posX >= game.tutorialOverlay.triggerX) {
                                game.tutorialOverlay.stage = TutorialOverlay.TutorialStage.PAUSE_SIMULATION;
                            }
                            break;
                        default: break;
                }

                // Reaching sliceCount rolls into the next level without a state change. pushBack
                // is read from activeLevel before the levelFlow call.
                if (distance == game.activeLevel.sliceCount) {
                    // pushBack is how far past the level end the goose is; for example, posX 3100
                    // in a level 3000 long gives 100. respawn(false) is used here, while the walks
                    // use true.
                    game.playerGoose.pushBack = game.playerGoose.posX - game.activeLevel.levelLength;
                    distance = 0;
                    game.playerGoose.setVariant(0);
                    game.playerGoose.respawn(false);
                    if (game.mode == GameScreen.GameMode.LEVEL) {
                        game.levelFlow.nextLevel();
                    } else {
                        game.levelFlow.nextVersusLevel();
                    }
                    game.playerGoose.prevX -= game.previousLevel.levelLength;
                    break;
                }
                
                // A collision breaks out of this case, so nest contacts are not tested on the same
                // tick.
                if (game.playerGoose.checkCollision()) {
                    for (int i = 0; i < 20; i++) game.featherEmitter.spawn(game.playerGoose.posX, game.playerGoose.posY);
                    game.shake.addFlap(1.0f);
                    game.vibrator.vibrate(1);
                    if (game.mode == GameScreen.GameMode.LEVEL) {
                        JEvent jEvent = new JEvent();
                        jEvent.setType("death");
                        jEvent.setDescription(null);
                        // The payload is the menu's level number written as a string.
                        jEvent.setPayload("" + game.stageController.menuView.getLvl());
                        game.purchaseHandler.onEvent(jEvent, false);
                        game.adPacer.countRetry();
                        // When a revive can be offered, the state is saved and the die animation
                        // is placed 0.01 s before its end, so the dead pose holds while the offer
                        // is open.
                        if (game.reviveOffer.canOffer()) {
                            game.playerGoose.saveState();
                            PlayerGoose goose = game.playerGoose;
                            Animation nextAnim = game.spriteLibrary.dieAnim;
                            goose.animation = nextAnim;
                            goose.progress = 0.0f;
                            goose.animTime = nextAnim.getAnimationDuration() - 0.01f;
                            goose.prevAnimTime = game.playerGoose.animTime;
                            game.gameState = GameScreen.GameState.OFFER_REVIVE;
                            goose.holding = false;
                            game.reviveOffer.open();
                        } else {
                            PlayerGoose goose = game.playerGoose;
                            Animation nextAnim = game.spriteLibrary.dieAnim;
                            goose.animation = nextAnim;
                            goose.progress = 0.0f;
                            goose.animTime = 0.0f;
                            goose.prevAnimTime = game.playerGoose.animTime;
                            game.gameState = GameScreen.GameState.DEATH;
                            goose.holding = false;
                            // Without a revive, one unit is spent from the wallet and the ranking
                            // and save are written; collision deaths are reported separately only
                            // when playerGoose.collided is set.
                            game.wallet.trySpend(1);
                            game.stageController.menuView.setLvlRanking(game.stageController.menuView.getLvl());
                            if (game.playerGoose.collided) {
                                game.analytics.onCollisionDeath();
                            }
                            game.stageController.menuView.writeSave(false, true, false);
                            game.analytics.onLevelDeath();
                            game.reviveOffer.recordDeath();
                        }
                    } else {
                        // Versus deaths skip the event, wallet and revive logic; they only cost a
                        // life and log the versusCounter.
                        PlayerGoose goose = game.playerGoose;
                        Animation nextAnim = game.spriteLibrary.dieAnim;
                        goose.animation = nextAnim;
                        goose.progress = 0.0f;
                        goose.animTime = 0.0f;
                        goose.prevAnimTime = game.playerGoose.animTime;
                        game.gameState = GameScreen.GameState.DEATH;
                        goose.holding = false;
                        game.versusMatch.livesStart--;
                        game.analytics.onVersusDeath();
                        game.versusMatch.replayLog.second.add(game.playerGoose.versusCounter);
                    }
                    // Every collision path plays one of five death sounds picked at random, 1 to 5
                    // inclusive.
                    int random1 = MathUtils.random(1, 5);
                    game.soundManager.play("goose_death_" + random1, true, 0.9f);
                    
                    break;
                }
                // The test point is the hitbox centre shifted on y by half the radius, checked
                // against the current level's hero.
                if (game.activeLevel.hero.containsPoint(game.playerGoose.hitbox.x, game.playerGoose.hitbox.y - game.playerGoose.hitbox.radius / 2.0f)) {
                    game.vibrator.vibrate(0);
                    game.gameState = GameScreen.GameState.GO_FORWARD;
                    game.playerGoose.holding = true;
                    game.playerGoose.pauseTimer = MathUtils.random(0.1f, 0.2f);
                    progress = 0.0f;
                    float remaining = game.activeLevel.levelLength - game.playerGoose.posX;
                    // For example, remaining 100 with hitBox.width 400 gives 0.2 + 0.3 * 0.5 = 0.35
                    // s.
                    duration = 0.2f + 0.3f * (remaining / (game.activeLevel.hero.hitBox.width / 2.0f));
                    PlayerGoose goose = game.playerGoose;
                    
                    goose.progress = 0.0f;
                    goose.startX = goose.posX;
                    goose.startY = goose.posY;
                    
                    // Steps cover the slices from progressOffset to the end of the level.
                    totalSteps = game.activeLevel.sliceCount - game.activeLevel.progressOffset;
                    stepsDone = 0;
                    // spinSpeed starts at 0 here; for example, angle 30 gives -390 and angle -30
                    // gives -330. Half the time, transitioning is set and another -180 is added.
                    goose.spinSpeed = -360.0f*0;
                    if (goose.angle > 0.0f) {
                        goose.spinSpeed = goose.spinSpeed - 360.0f - goose.angle;
                    } else {
                        goose.spinSpeed = -(goose.angle + 360.0f);
                    }
                    if (MathUtils.randomBoolean()) {
                        game.playerGoose.transitioning = true;
                        goose.spinSpeed = goose.spinSpeed - 180.0f; 
                    }
                    
                    int random1 = MathUtils.random(1, 3);
                    game.soundManager.play("landing_" + random1, true);
                    break;
                }
                // x is shifted by the previous level's length so it can be tested against that
                // level's hero.
                if (game.previousLevel.hero.containsPoint(game.playerGoose.hitbox.x + game.previousLevel.levelLength, game.playerGoose.hitbox.y - game.playerGoose.hitbox.radius / 2.0f)) {
                    game.vibrator.vibrate(0);
                    
                    // This uses posX, the distance already walked into the current level. For
                    // example, posX 200 with hitBox.width 400 gives 0.5 s.
                    duration = 0.2f + 0.3f * (game.playerGoose.posX / (game.activeLevel.hero.hitBox.width / 2.0f));
                    progress = 0.0f;
                    stepsDone = 0;
                    totalSteps = game.activeLevel.progressOffset;
                    game.gameState = GameScreen.GameState.GO_BACK;
                    game.playerGoose.holding = true;
                    game.playerGoose.pauseTimer = MathUtils.random(0.1f, 0.2f);
                    PlayerGoose goose = game.playerGoose;
                    
                    goose.startX = goose.posX;
                    goose.startY = goose.posY;
                    goose.progress = 0.0f;
                    goose.reversed = true;
                    
                    // spinSpeed starts at 0 and both branches give 360 minus the angle, for
                    // example 330 for angle 30; half the time, 180 more is added and transitioning
                    // is set.
                    goose.spinSpeed = 360.0f*0;
                    if (goose.angle > 0.0f) {
                        goose.spinSpeed = goose.spinSpeed + (360.0f - goose.angle);
                    } else {
                        goose.spinSpeed = goose.spinSpeed + 360.0f - goose.angle;
                    }
                    if (MathUtils.randomBoolean()) {
                        game.playerGoose.transitioning = true;
                        goose.spinSpeed = goose.spinSpeed + 180.0f; 
                    }
                    int land1 = MathUtils.random(1, 3);
                    game.soundManager.play("landing_" + land1, true);
                }
            }
            break;
            case REPLAY:
                // Each completed level shifts the replay goose back by the length of the level it
                // finished, as the level slots rotate under it.
                if (distance == game.activeLevel.sliceCount) {
                    distance = 0;
                    game.levelFlow.nextLevel();
                    game.replayGoose.prevX -= game.previousLevel.levelLength;
                    game.replayGoose.posX -= game.previousLevel.levelLength;
                }
                break;
            default: break;
        }
    }

    /**
     * Advances one tick of the current state. During walks it turns elapsed time into whole steps
     * through an easing curve and fills the stall fields read by updateState and advance.
     */
    public void tickMovement(float delta) {
        switch (game.gameState) {
            case DEATH:
                // Only idleTicks moves while dying; distance keeps its value.
                idleTicks++;
                break;
            case GO_FORWARD: {
                float newProgress = progress + delta;
                progress = newProgress;
                // Clamping makes progress / duration reach exactly 1 at the end, where the easing
                // returns 1.
                if (newProgress > duration) progress = duration;
                // After the last step, the counters stay frozen until updateState ends the walk.
                if (stepsDone == totalSteps) {
                    break;
                }
                // For example, totalSteps 10, duration 0.5 and progress 0.25 give pow2Out(0.5) =
                // 0.75, so targetSteps is 7.
                int targetSteps = (int) (Interpolation.pow2Out.apply(progress / duration) * totalSteps);
                stepDelta = targetSteps - stepsDone;
                if (stepDelta > 0) {
                    idleTicks++;
                } else {
                    idleTicks = 0;
                }
                // A stall is measured once: later zero-step ticks keep stalled set until
                // updateState clears it after steps resume.
                if (!stalled && stepDelta == 0 && progress < duration) {
                    stalled = true;
                    justStalled = true;
                    stallTimer = 0.0f;
                    int ticks = 1;
                    // The look-ahead assumes every later tick has this delta. It ends at the
                    // latest when lookAhead is clamped to duration, where the count equals
                    // totalSteps; that is above targetSteps because stepsDone is still below
                    // totalSteps. delta must be positive for lookAhead to move.
                    float lookAhead = progress;
                    // count the ticks until the eased step count moves past the current one
                    do {
                        ++ticks;
                        lookAhead += delta;
                        if (lookAhead >= duration) lookAhead = duration;
                    } while ((int) (Interpolation.pow2Out.apply(lookAhead / duration) * totalSteps) <= targetSteps);
                    // For example, three look-ahead passes leave ticks at 4, giving 0.04 s.
                    stallDuration = ticks * 0.01f;
                }
                // stepDelta is 0 on a stall tick, so these lines then add nothing.
                stepsDone += stepDelta;
                distance += stepDelta;
            }
            break;
            case GO_BACK: {
                float newProgress = progress + delta;
                progress = newProgress;
                if (newProgress > duration) progress = duration;
                if (stepsDone == totalSteps) {
                    break;
                }
                // Returning after landing on the previous nest (reversed) uses pow2Out; returning
                // after a death uses pow2In.
                int targetSteps = (int) ((game.playerGoose.reversed ? Interpolation.pow2Out.apply(progress / duration) : Interpolation.pow2In.apply(progress / duration)) * totalSteps);
                // For comparison, with totalSteps 10 and half the duration gone, pow2In gives 0.25
                // and so 2 steps, against 7 with pow2Out.
                stepDelta = targetSteps - stepsDone;
                if (stepDelta > 0) {
                    idleTicks++;
                } else {
                    idleTicks = 0;
                }
                if (!stalled && stepDelta == 0 && progress < duration) {
                    stalled = true;
                    justStalled = true;
                    stallTimer = 0.0f;
                    int ticks = 1;
                    float lookAhead = progress;
                    // count the ticks until the eased step count moves past the current one
                    do {
                        ++ticks;
                        lookAhead += delta;
                        if (lookAhead >= duration) lookAhead = duration;
                    } while ((int) ((game.playerGoose.reversed ? Interpolation.pow2Out.apply(lookAhead / duration) : Interpolation.pow2In.apply(lookAhead / duration)) * totalSteps) <= targetSteps);
                    stallDuration = ticks * 0.01f;
                }
                stepsDone += stepDelta;
                // Walking back lowers distance by exactly the steps that stepsDone gains.
                distance -= stepDelta;
            }
            break;
            case REPLAY:
                // Replay and play both count one slice per tick.
                ++distance;
                idleTicks++;
                break;
            case INGAME_PLAYING: {
                if (game.activeLevel.levelIndex == 0) {
                    switch (game.tutorialOverlay.stage) {
                        case FLIGH_IN:
                            // gooseAboveLine is true when posY is below worldHeight / 2 - 50.
                            game.gooseAboveLine = game.playerGoose.posY < game.worldHeight / 2.0f - 50.0f;
                            break;
                        case PAUSE_SIMULATION:
                            // The tutorial moves to FLY_TO_NEST when the flag is set and the pause
                            // is ready; the break leaves only the inner switch, so distance still
                            // counts this tick.
                            if (game.gooseAboveLine && game.tutorialOverlay.pauseReady) {
                                game.tutorialOverlay.stage = TutorialOverlay.TutorialStage.FLY_TO_NEST;
                                break;
                            } else {
                                // Otherwise the flag is refreshed and the tap hint is shown when
                                // ready. The return skips the distance and idleTicks updates, so
                                // the level does not advance during the pause.
                                game.gooseAboveLine = game.playerGoose.posY < game.worldHeight / 2.0f - 50.0f;
                                if (game.gooseAboveLine && game.tutorialOverlay.pauseReady) {
                                    game.tutorialOverlay.tapVisible = true;
                                }
                            } return;
                        default:
                            break;
                    }
                }
                ++distance;
                idleTicks++;
            }
            break;
            case INIT:
            case TRANSITION_MODE:
            case DEATH_VERSUS_ROCKET:
                // These states hold distance at 0; states not listed here leave every counter
                // unchanged.
                distance = 0;
                idleTicks++;
            break;
        }
    }
}
