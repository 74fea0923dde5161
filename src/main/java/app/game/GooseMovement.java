package app.game;

import com.renneno.tap.tap.goose.premium.json.JEvent;
import graphics.Animation;
import random.Easing;
import random.MathUtil;

/**
 * Runs the walk between levels: tickMovement advances eased step counters and distance each tick,
 * and updateState turns those counters, collisions and nest contacts into game.state changes.
 */
public class GooseMovement {
    
    private Game game;

    public GooseMovement(Game game) {
        this.game = game;
    }

    public float progress;
    public float duration;
    public int distance;
    public int totalSteps;
    public int stepsDone;
    public int stepDelta;
    public int idleTicks;
    public boolean stalled;
    public boolean justStalled;
    public float stallTimer;
    public float stallDuration;

    /**
     * Only an exactly zero timer takes the fixed 0.01 * speed tick (speed 2 gives 0.02). The
     * stallTimer = 0 reset in tickMovement is what triggers it.
     */
    public void advance(float delta, float speed) {
        // a freshly reset stall timer starts with a fixed tick scaled by speed
        if (stallTimer == 0.0f) {
            stallTimer += 0.01f * speed;
        } else {
            stallTimer += delta;
        }
    }

    public void updateState(float delta) {
        switch (game.state) {
            case INIT: {
                if (game.mode == Game.GameMode.VERSUS) {
                    if (!game.versus.started) {
                        game.versus.started = true;
                        game.rocket.launch();
                        break;
                    }
                    if (game.rocket.hit) {
                        for (int i = 0; i < 70; i++) game.particles.spawn(0.0f, game.height / 2.0f - 50.0f);
                        game.shake.start(1.0f);
                        game.effects.play(1);
                        int random1 = MathUtil.randomInt(1, 5);
                        game.sounds.playAtVolume("goose_death_" + random1, true, 0.9f);
                        game.versus.lives--;
                        game.tracker.onVersusDeath();
                        game.versus.stats.deaths.add(game.goose.snapshot);
                        // When lives reach zero here, the replay is submitted now and the respawn
                        // below skips launching a new rocket.
                        if (game.versus.lives <= 0) {
                            game.versus.submitReplay();
                        }
                        // Clearing hit stops the same hit from costing another life next frame.
                        game.rocket.hit = false;
                        game.state = Game.GameState.DEATH_VERSUS_ROCKET;
                        PlayerGoose goose = game.goose;
                        goose.animation = game.anims.dieAnim;
                        goose.progress = 0.0f;
                        goose.animTime = 0.0f;
                        goose.prevAnimTime = 0.0f;
                        goose.holding = false;
                    }
                }
            }
            break;
            case DEATH: {
                PlayerGoose goose = game.goose;
                // Waits until the die animation reaches progress 0.2, then walks back spawnSlice
                // steps over 0.5 s.
                if (goose.progress >= 0.2f) {
                    duration = 0.5f;
                    progress = 0.0f;
                    stepsDone = 0;
                    totalSteps = game.currentLevel.spawnSlice;
                    game.state = Game.GameState.GO_BACK;
                    goose.startX = goose.posX;
                    goose.startY = goose.posY;
                    goose.progress = 0.0f;
                    goose.reversed = false;
                    goose.trailTimer = 0.0f;
                    goose.spinSpeed = 720.0f;
                    // Both branches give 1080 - angle, so angle + spinSpeed is always 1080. For
                    // example, angle 30 gives 1050.
                    if (goose.angle > 0.0f) {
                        goose.spinSpeed = 720.0f + (360.0f - goose.angle);
                    } else {
                        goose.spinSpeed = 720.0f + 360.0f - goose.angle;
                    }
                }

            }
            break;
            case DEATH_VERSUS_ROCKET: {
                PlayerGoose goose = game.goose;
                if (goose.progress >= 0.2f) {
                    game.state = Game.GameState.INIT;
                    goose.progress = 0.0f;
                    Animation nextAnim = game.anims.respawnAnim;
                    goose.animation = nextAnim;
                    goose.progress = 0.0f;
                    // The respawn animation starts 5/12 of the way in. For example, a 1.2 s
                    // duration starts at 0.5 s.
                    goose.animTime = nextAnim.getDuration() * 0.41666666f;
                    goose.prevAnimTime = game.goose.animTime;
                    if (game.versus.lives > 0) {
                        game.rocket.launch();
                    }
                }
            }
            break;
            case GO_FORWARD: {
                // justStalled lasts one updateState pass. stalled clears as soon as a step is
                // taken again.
                if (justStalled) justStalled = false;
                if (stepDelta > 0) stalled = false;
                // Arrival is tested by equality, so stepsDone has to land exactly on totalSteps.
                if (stepsDone == totalSteps) {
                    distance = 0;
                    game.goose.setVariant(0);
                    game.goose.respawn(true);
                    if (game.mode == Game.GameMode.LEVEL) {
                        game.generator.nextLevel();
                    } else {
                        game.generator.nextVersusLevel();
                    }
                    
                    game.state = Game.GameState.INIT;
                    game.goose.prevX -= game.previousLevel.levelLength;
                    if (game.mode == Game.GameMode.LEVEL) {
                        // A pending popup is deferred by 0.5 s, and the rate dialog is skipped for
                        // this arrival.
                        if (game.popup.isPending()) {
                            game.popup.delay = 0.5f;
                            break;
                        }
                        if (game.rateRequestPending && game.state == Game.GameState.INIT) {
                            game.rateRequestPending = false;
                            game.storage.data.setNumRateRequests(game.storage.data.getNumRateRequests() + 1);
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
                    // A return after landing on the previous nest uses variant 0. A return after a
                    // death uses variant 1.
                    if (game.goose.reversed) {
                        game.goose.setVariant(0);
                    } else {
                        game.goose.setVariant(1);
                    }
                    
                    game.goose.respawn(true);
                    game.state = Game.GameState.INIT;

                    game.background.reset();
                    if (game.mode == Game.GameMode.LEVEL) {
                        // Level 0 skips INIT, starts playing straight away and restarts the
                        // tutorial.
                        if (game.currentLevel.levelIndex == 0) {
                            game.state = Game.GameState.INGAME_PLAYING;
                            game.goose.initPosition();
                            game.tutorial.reset();
                        }
                        // With no hearts left, the game-over screen shows and the popup and rate
                        // checks are skipped.
                        if (!game.hearts.hasAny()) {
                            game.gameOverScreen.show(false);
                            break;
                        }
                        if (game.popup.isPending()) {
                            game.popup.delay = 0.5f;
                            break;
                        }
                        // After the level-0 restart the state is INGAME_PLAYING, so the rate
                        // dialog never opens then.
                        if (game.rateRequestPending && game.state == Game.GameState.INIT) {
                            game.rateRequestPending = false;
                            game.storage.data.setNumRateRequests(game.storage.data.getNumRateRequests() + 1);
                            game.rateDialog.show();
                        }
                    } else if (game.versus.lives <= 0)
                        game.versus.submitReplay();
                }
            }
            break;
            case INGAME_PLAYING: {
                if (game.currentLevel.levelIndex == 0) 
                    switch (game.tutorial.stage) {
                        case FLIGH_IN:
                            if (game.goose.posX >= game.tutorial.triggerX) {
                                game.tutorial.stage = TutorialOverlay.TutorialStage.PAUSE_SIMULATION;
                            }
                            break;
                        default: break;
                }

                // Reaching sliceCount rolls into the next level without a state change. pushBack
                // is read from currentLevel before the generator call.
                if (distance == game.currentLevel.sliceCount) {
                    game.goose.pushBack = game.goose.posX - game.currentLevel.levelLength;
                    distance = 0;
                    game.goose.setVariant(0);
                    game.goose.respawn(false);
                    if (game.mode == Game.GameMode.LEVEL) {
                        game.generator.nextLevel();
                    } else {
                        game.generator.nextVersusLevel();
                    }
                    game.goose.prevX -= game.previousLevel.levelLength;
                    break;
                }
                
                // Collision is checked before either nest test, so a frame that collides never
                // lands.
                if (game.goose.checkCollision()) {
                    for (int i = 0; i < 20; i++) game.particles.spawn(game.goose.posX, game.goose.posY);
                    game.shake.start(1.0f);
                    game.effects.play(1);
                    if (game.mode == Game.GameMode.LEVEL) {
                        JEvent jEvent = new JEvent();
                        jEvent.setType("death");
                        jEvent.setDescription(null);
                        jEvent.setPayload("" + game.storage.data.getLvl());
                        game.events.send(jEvent, false);
                        game.deathListener.onDeath();
                        // On the revive path, state is saved before the animation fields are
                        // overwritten. The die animation is parked on its last frame, and no heart
                        // is consumed.
                        if (game.reviveOffer.canOffer()) {
                            game.goose.saveState();
                            PlayerGoose goose = game.goose;
                            Animation nextAnim = game.anims.dieAnim;
                            goose.animation = nextAnim;
                            goose.progress = 0.0f;
                            goose.animTime = nextAnim.getDuration() - 0.01f;
                            goose.prevAnimTime = game.goose.animTime;
                            game.state = Game.GameState.OFFER_REVIVE;
                            goose.holding = false;
                            game.reviveDialog.show();
                        } else {
                            PlayerGoose goose = game.goose;
                            Animation nextAnim = game.anims.dieAnim;
                            goose.animation = nextAnim;
                            goose.progress = 0.0f;
                            goose.animTime = 0.0f;
                            goose.prevAnimTime = game.goose.animTime;
                            game.state = Game.GameState.DEATH;
                            goose.holding = false;
                            // Hearts, ranking and save writes happen only when no revive is
                            // offered.
                            game.hearts.consume(1);
                            game.storage.data.setLvlRanking(game.storage.data.getLvl());
                            if (game.goose.collided) {
                                game.tracker.onCollisionDeath();
                            }
                            game.storage.data.writeSave(false, true, false);
                            game.tracker.onLevelDeath();
                            game.reviveOffer.recordDeath();
                        }
                    } else {
                        PlayerGoose goose = game.goose;
                        Animation nextAnim = game.anims.dieAnim;
                        goose.animation = nextAnim;
                        goose.progress = 0.0f;
                        goose.animTime = 0.0f;
                        goose.prevAnimTime = game.goose.animTime;
                        game.state = Game.GameState.DEATH;
                        goose.holding = false;
                        game.versus.lives--;
                        game.tracker.onVersusDeath();
                        game.versus.stats.deaths.add(game.goose.snapshot);
                    }
                    int random1 = MathUtil.randomInt(1, 5);
                    game.sounds.playAtVolume("goose_death_" + random1, true, 0.9f);
                    
                    break;
                }
                if (game.currentLevel.decorator.containsPoint(game.goose.bounds.x, game.goose.bounds.y - game.goose.bounds.size / 2.0f)) {
                    game.effects.play(0);
                    game.state = Game.GameState.GO_FORWARD;
                    game.goose.holding = true;
                    game.goose.pauseTimer = MathUtil.randomFloat(0.1f, 0.2f);
                    progress = 0.0f;
                    float remaining = game.currentLevel.levelLength - game.goose.posX;
                    // For example, remaining 100 with hitBox.size 400 gives 0.2 + 0.3 * 0.5 = 0.35
                    // s.
                    duration = 0.2f + 0.3f * (remaining / (game.currentLevel.decorator.hitBox.size / 2.0f));
                    PlayerGoose goose = game.goose;
                    
                    goose.progress = 0.0f;
                    goose.startX = goose.posX;
                    goose.startY = goose.posY;
                    
                    // Steps cover the slices from spawnSlice to the end of the level.
                    totalSteps = game.currentLevel.sliceCount - game.currentLevel.spawnSlice;
                    stepsDone = 0;
                    // Both branches give -360 - angle. For example, angle 30 gives -390. The
                    // random flip adds another -180.
                    goose.spinSpeed = -360.0f*0;
                    if (goose.angle > 0.0f) {
                        goose.spinSpeed = goose.spinSpeed - 360.0f - goose.angle;
                    } else {
                        goose.spinSpeed = -(goose.angle + 360.0f);
                    }
                    if (MathUtil.randomBoolean()) {
                        game.goose.transitioning = true;
                        goose.spinSpeed = goose.spinSpeed - 180.0f; 
                    }
                    
                    int random1 = MathUtil.randomInt(1, 3);
                    game.sounds.play("landing_" + random1, true);
                    break;
                }
                // x is shifted by the previous level's length so it can be tested against that
                // level's decorator.
                if (game.previousLevel.decorator.containsPoint(game.goose.bounds.x + game.previousLevel.levelLength, game.goose.bounds.y - game.goose.bounds.size / 2.0f)) {
                    game.effects.play(0);
                    
                    // This uses posX, the distance already walked into the current level. For
                    // example, posX 200 with hitBox.size 400 gives 0.5 s.
                    duration = 0.2f + 0.3f * (game.goose.posX / (game.currentLevel.decorator.hitBox.size / 2.0f));
                    progress = 0.0f;
                    stepsDone = 0;
                    totalSteps = game.currentLevel.spawnSlice;
                    game.state = Game.GameState.GO_BACK;
                    game.goose.holding = true;
                    game.goose.pauseTimer = MathUtil.randomFloat(0.1f, 0.2f);
                    PlayerGoose goose = game.goose;
                    
                    goose.startX = goose.posX;
                    goose.startY = goose.posY;
                    goose.progress = 0.0f;
                    goose.reversed = true;
                    
                    // Both branches give 360 - angle. For example, angle -20 gives 380. The random
                    // flip adds 180.
                    goose.spinSpeed = 360.0f*0;
                    if (goose.angle > 0.0f) {
                        goose.spinSpeed = goose.spinSpeed + (360.0f - goose.angle);
                    } else {
                        goose.spinSpeed = goose.spinSpeed + 360.0f - goose.angle;
                    }
                    if (MathUtil.randomBoolean()) {
                        game.goose.transitioning = true;
                        goose.spinSpeed = goose.spinSpeed + 180.0f; 
                    }
                    int land1 = MathUtil.randomInt(1, 3);
                    game.sounds.play("landing_" + land1, true);
                }
            }
            break;
            case REPLAY:
                // Each completed level advances the ghost and shifts its offset back by the length
                // of the level it finished.
                if (distance == game.currentLevel.sliceCount) {
                    distance = 0;
                    game.generator.nextLevel();
                    game.ghost.advance();
                    game.ghost.offsetX -= game.previousLevel.levelLength;
                }
                break;
            default: break;
        }
    }

    public void tickMovement(float delta) {
        switch (game.state) {
            case DEATH:
                idleTicks++;
                break;
            case GO_FORWARD: {
                float newProgress = progress + delta;
                progress = newProgress;
                // Progress is clamped to duration so the easing input never goes above 1.
                if (newProgress > duration) progress = duration;
                // Once every step is done, nothing more happens here; updateState handles the
                // arrival.
                if (stepsDone == totalSteps) {
                    break;
                }
                // The eased fraction is truncated to whole steps. For example, 0.5 with totalSteps
                // 7 gives 3.
                int targetSteps = (int) (Easing.smooth.apply(progress / duration) * totalSteps);
                stepDelta = targetSteps - stepsDone;
                if (stepDelta > 0) {
                    idleTicks++;
                } else {
                    idleTicks = 0;
                }
                // When a tick adds no step, this looks ahead one delta at a time until the eased
                // count passes targetSteps. The pause length is stored as ticks * 0.01, whatever
                // delta is. For example, needing three more ticks gives ticks 4 and stallDuration
                // 0.04.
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
                    } while ((int) (Easing.smooth.apply(lookAhead / duration) * totalSteps) <= targetSteps);
                    stallDuration = ticks * 0.01f;
                }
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
                // Returning after landing on the previous nest (reversed) uses smooth; returning
                // after a death uses steep.
                int targetSteps = (int) ((game.goose.reversed ? Easing.smooth.apply(progress / duration) : Easing.steep.apply(progress / duration)) * totalSteps);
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
                    } while ((int) ((game.goose.reversed ? Easing.smooth.apply(lookAhead / duration) : Easing.steep.apply(lookAhead / duration)) * totalSteps) <= targetSteps);
                    stallDuration = ticks * 0.01f;
                }
                stepsDone += stepDelta;
                // GO_BACK subtracts the steps, so distance walks back toward the spawn slice.
                distance -= stepDelta;
            }
            break;
            case REPLAY:
                ++distance;
                idleTicks++;
                break;
            case INGAME_PLAYING: {
                if (game.currentLevel.levelIndex == 0) {
                    switch (game.tutorial.stage) {
                        case FLIGH_IN:
                            // This uses the same height / 2 - 50 line as the PAUSE_SIMULATION
                            // check.
                            game.gooseAboveLine = game.goose.posY < game.height / 2.0f - 50.0f;
                            break;
                        case PAUSE_SIMULATION:
                            if (game.gooseAboveLine && game.tutorial.pauseReady) {
                                game.tutorial.stage = TutorialOverlay.TutorialStage.FLY_TO_NEST;
                                break;
                            } else {
                                game.gooseAboveLine = game.goose.posY < game.height / 2.0f - 50.0f;
                                if (game.gooseAboveLine && game.tutorial.pauseReady) {
                                    game.tutorial.tapVisible = true;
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
                // Distance is held at zero in these states while idleTicks keeps counting.
                distance = 0;
                idleTicks++;
            break;
        }
    }
}
