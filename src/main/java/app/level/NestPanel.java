/*
 * Drives and draws the nest area at the start or end of a level: a level sign hung on chains, a
 * branch carrying menu, world-rank and versus buttons, a "#rank" counter, an "x"-prefixed coin
 * counter and a floating rank-change arrow. init builds the scene2d actors and touch areas;
 * update, run each frame, reads the goose's distance to pick which level the sign and nest belong
 * to, slides the sign in and steps the counters and transitions. The draw methods then paint atlas
 * regions at the positions that update left in baseX, baseY and the offset fields. Callers drive
 * transitions through the slide and fade methods, ranks through setRank, commitPendingRank and the
 * public rankDirty flag, and coins through refreshCoinCount.
 */
package app.level;

import app.game.GameScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Every group, label and touch area is created in init, so init must run before update or any draw
 * method.
 */
public class NestPanel {

    /**
     * Rank the current count-up started from; -1 means no count-up has run yet, which also forces
     * the counter sound's flag to true.
     */
    private int startRank;
    /**
     * Set by the transitions in update: offsetY shifts the nest, buttons and counters vertically
     * (0 down to -500), while offsetX is added to the coin counter's y, not its x.
     */
    public float offsetY, offsetX;
    private Group menuGroup;
    private Group counterGroup;
    /**
     * Zero-based rank on the counter, printed as "#" plus rank + 1; -1 prints "-".
     */
    private int displayedRank;
    /**
     * Previous frame's displayedRank, so the label rebuild, sound and indicator run only on frames
     * where the rank actually changes.
     */
    private int lastDisplayedRank;
    private int targetRank;
    private Label counterLabel;
    private TextureAtlas.AtlasRegion levelSignImage;
    private TextureAtlas.AtlasRegion chainImage;
    /**
     * Either 0 or the active level's length, depending on whether the goose is past the midpoint
     * threshold; every nest x position is measured from it.
     */
    private float baseX;
    /**
     * Moves between closedY (sign hidden below) and openY (sign up); the rank count-up waits until
     * it equals openY.
     */
    private float baseY;
    private float openY;
    private float closedY;
    /**
     * Seconds into the sign's 0.75 s bounce-in, capped at 0.75.
     */
    private float signSlideTime;
    private String levelText;
    private int levelNumber;
    private boolean signSoundPlayed;
    private float levelX;
    private Image versusTouchArea;
    private Image menuTouchArea;
    private Group versusGroup;
    private boolean slidingOut;
    /**
     * One clock shared by all four transition flags; each starter method resets it to 0 and every
     * active flag adds delta to it.
     */
    private float animTime;
    /**
     * Vertical shift applied to the level sign, its chains and its text, from 0 up to 250.
     */
    private float offsetXAnim;
    private boolean tapPhase;
    private float tapTimer;
    /**
     * Hand-hint offsets, each between 0 and 10, swapped every 0.5 s so the hint bobs diagonally.
     */
    private float tapOffsetA, tapOffsetB;
    private boolean tap2Phase;
    private float tap2Timer;
    private float tap2OffsetA, tap2OffsetB;
    private Group rankGroup;
    private Label menuLabel;
    private Label versusLabel;
    private GameScreen game;
    private RankIndicator rankIndicator;
    private Image nestTouchArea;
    private TextureAtlas.AtlasRegion menuImage;
    private TextureAtlas.AtlasRegion worldRankImage;
    private TextureAtlas.AtlasRegion branchInFrontImage;
    private TextureAtlas.AtlasRegion menuBranchImage;
    /**
     * Added to the x of every nest image and touch area, shifting the whole nest 10 units left.
     */
    public final float hiddenOffset = -10f;
    private float scale = 1f;
    private Label rankValueLabel;
    private Label rankValueLabel2;
    private Group counterRoot;
    /**
     * Set by setPendingReward; update consumes it once to raise the saved level ranking near the
     * end of the level.
     */
    private boolean pendingReward = false;
    private TextureAtlas.AtlasRegion versusImage;
    private boolean fadingIn;
    private boolean fadingOut;
    private boolean slidingIn;
    private float counterScale = 1f;
    private boolean counterPulse;
    private float zoomScale = 1f;
    private boolean zoomPulse;
    private boolean rankAnimating;
    private float rankAnimTime;
    private boolean rankChanged;
    /**
     * Public trigger for a rank count-up; checkRankChange clears it on the next update.
     */
    public boolean rankDirty;
    /**
     * Coin count shown as "x" plus the number; -1 until the first refreshCoinCount, which copies
     * the wallet value without animating.
     */
    private int displayedCount;
    /**
     * While true, updateRankLayout walks displayedCount from loadStartCount to loadTargetCount
     * over loadDuration seconds.
     */
    private boolean loadingAnim;
    private float loadTime;
    private float loadDuration;
    private int pendingRank;
    private int loadStartCount;
    private int loadTargetCount;
    /**
     * Count shown by the second label, copied from versusScreen.medalsShown; -1 until first set.
     */
    private int worldRankCount;
    private boolean hideRank;
    private boolean versusVisible;
    private boolean signVisible;
    /**
     * Both hint flags are recomputed every update, so the hand hints are never latched.
     */
    private boolean showTapHint;
    private boolean showVersusTapHint;

    /**
     * Only stores game and sets sentinels; the -1 values make setRank and refreshCoinCount adopt
     * their first value directly instead of animating.
     */
    public NestPanel(GameScreen game) {
        this.displayedRank = -1;
        this.lastDisplayedRank = -1;
        this.targetRank = -1;
        this.pendingRank = -1;
        this.startRank = -1;
        this.loadingAnim = false;
        this.loadStartCount = -1;
        this.displayedCount = -1;
        this.loadTargetCount = -1;
        this.loadTime = 0f;
        this.loadDuration = 0f;
        this.worldRankCount = -1;
        this.signSoundPlayed = false;
        this.hideRank = false;
        this.versusVisible = false;
        this.signVisible = false;
        this.tapPhase = false;
        this.tapTimer = 0f;
        this.tapOffsetA = 0f;
        this.tapOffsetB = 0f;
        this.tap2Phase = false;
        this.tap2Timer = 0f;
        this.tap2OffsetA = 0f;
        this.tap2OffsetB = 0f;
        this.game = game;
    }

    /**
     * Called from update with the frame delta as rankPadding, which it adds to loadTime; advances
     * the coin count-up and then places rankGroup.
     */
    private void updateRankLayout(float rankPadding) {
        // The constants sum to -72, so rankX is baseX - 72.
        float rankX = baseX + 50f - 30f - 50f - 20f - 20f + 3f - 15f + 3f + 15f - 3f - 1f - 4f;
        float widthExtra = 0f;
        if (loadingAnim) {
            int lastCount = displayedCount;
            loadTime += rankPadding;
            float percent = loadTime / loadDuration;
            if (percent > 1f) percent = 1f;
            float eased = Interpolation.linear.apply(percent);
            // Linear walk from start to target; e.g. start 10, target 20, duration 0.75 s and
            // loadTime 0.375 s give percent 0.5 and displayedCount 15.
            displayedCount = (int) (loadStartCount + (loadTargetCount - loadStartCount) * eased);
            // The clamp above makes percent exactly 1 on the last frame, so the final value lands
            // on the target despite the int truncation.
            if (percent == 1f) {
                displayedCount = loadTargetCount;
                loadingAnim = false;
            }
            // Only frames where the integer value moved play a tick; pitch rises from 0.8 toward
            // 1.2 when counting up and falls from 0.8 toward 0.6 when counting down.
            if (lastCount != displayedCount) {
                updateRankLabel();
                if (displayedCount > lastCount) {
                    bounceUp();
                    game.soundManager.play("loading_1", false, 0.6f, 0.8f + 0.4f * percent);
                } else {
                    bounceDown();
                    game.soundManager.play("loading_1", false, 0.6f, 0.8f - 0.2f * percent);
                }
            }
        }
        // Whichever of the two labels is attached, a single-digit count nudges the group 8 units
        // left.
        if ((rankValueLabel.hasParent() && displayedCount < 10) || (rankValueLabel2.hasParent() && worldRankCount < 10)) {
            widthExtra = -8f;
        }
        // The x terms reduce to baseX + 57 - width + widthExtra, so the group's right edge stays
        // fixed as the text widens.
        rankGroup.setPosition(rankX + 0f + 75f + 45f - rankGroup.getWidth() - 5f + 4f + 3f + widthExtra + 7f, 332.36362f + offsetY + offsetX);
        // Removed every frame and re-added to the stage only while the game is active or in versus
        // mode; otherwise the counter is off the stage.
        rankGroup.remove();
        if (game.gameStatus.isActive() || game.mode == GameScreen.GameMode.VERSUS) game.stage.addActor(rankGroup);
    }

    /**
     * Clearing actions first makes a new bounce restart from the current scale instead of running
     * alongside an older sequence.
     */
    private void bounceUp() {
        rankGroup.clearActions();
        rankGroup.addAction(Actions.sequence(Actions.scaleTo(1.4f, 1.4f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
    }

    private void bounceDown() {
        rankGroup.clearActions();
        rankGroup.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
    }

    /**
     * Rebuilds the coin text into the shared textBuilder, sizes rankGroup to it and passes the
     * same count to versusScreen.showMedals.
     */
    private void updateRankLabel() {
        game.textBuilder.clear();
        String text = game.textBuilder.append("x").append(displayedCount).toString();
        rankValueLabel.setText(text);
        rankValueLabel.pack();
        // The height is trimmed by 4 units.
        rankGroup.setSize(rankValueLabel.getWidth(), rankValueLabel.getHeight() - 4f);
        // The origin at the centre means the bounce scale actions grow from the
        // middle.
        rankGroup.setOrigin(Align.center);
        game.versusScreen.showMedals(displayedCount);
    }

    /**
     * Same as updateRankLabel for the second label, without notifying versusScreen.
     */
    private void updateWorldRankLabel() {
        game.textBuilder.clear();
        String text = game.textBuilder.append("x").append(worldRankCount).toString();
        rankValueLabel2.setText(text);
        rankValueLabel2.pack();
        rankGroup.setSize(rankValueLabel2.getWidth(), rankValueLabel2.getHeight() - 4f);
        rankGroup.setOrigin(Align.center);
    }

    /**
     * Starts a count-up when rankDirty was set and the shown rank differs from the target; clears
     * any pendingRank so commitPendingRank can no longer revert the target.
     */
    private void checkRankChange() {
        if (!rankDirty) return;
        rankDirty = false;
        int current = displayedRank;
        // The flag is consumed even if an animation is running; that animation reads targetRank
        // every frame, so it still ends at the newest target, though startRank keeps its old
        // value.
        if (current == targetRank || rankAnimating) return;
        pendingRank = -1;
        startRank = current;
        rankAnimTime = 0f;
        rankAnimating = true;
        rankChanged = true;
    }

    /**
     * Per-frame step: picks the level the nest belongs to, sets visibility flags, runs the sign
     * slide and transitions, lays out actors, advances both counters and the tap hints.
     */
    public void update(float delta) {
        // Distance comes from the replay goose during a replay and from the player goose
        // otherwise.
        float currentDistance = game.gameState == GameScreen.GameState.REPLAY ? game.replayGoose.posX : game.playerGoose.posX;
        float baseOffset = game.mode == GameScreen.GameMode.VERSUS ? game.versusBaseY : game.checkpoint;
        float extra = game.mode == GameScreen.GameMode.LEVEL ? (game.activeLevel.levelIndex >= 11 ? 375f : 170f) : 170f;
        // Threshold example: checkpoint 1000 in level mode with levelIndex 3 gives 1000 + 170 =
        // 1170; from levelIndex 11 on the extra is 375.
        boolean pastMidpoint = currentDistance > baseOffset + extra;
        boolean crossedHeight = pastMidpoint;
        if (crossedHeight) {
            levelX = game.activeLevel.levelLength;
            game.textBuilder.clear();
            // Past the threshold the sign shows the next level number; e.g. levelIndex 4 gives
            // "Level 5", or "80m" outside level mode, versus "Level 4" or "60m" before it.
            if (game.mode == GameScreen.GameMode.LEVEL) {
                levelText = game.textBuilder.append("Level ").append(game.activeLevel.levelIndex + 1).toString();
                levelNumber = game.activeLevel.levelIndex + 1;
            } else {
                levelText = game.textBuilder.append(game.activeLevel.levelIndex * 20).append("m").toString();
            }
        } else {
            levelX = 0;
            game.textBuilder.clear();
            if (game.mode == GameScreen.GameMode.LEVEL) {
                levelText = game.textBuilder.append("Level ").append(game.activeLevel.levelIndex).toString();
                levelNumber = game.activeLevel.levelIndex;
            } else {
                levelText = game.textBuilder.append((game.activeLevel.levelIndex - 1) * 20).append("m").toString();
            }
        }
        hideRank = false;
        // The rank card is hidden for the whole of levelIndex 0 and for levelIndex 1 until the
        // midpoint.
        boolean firstLevelEarly = game.mode == GameScreen.GameMode.LEVEL && game.activeLevel.levelIndex == 0;
        boolean secondLevelBeforeMid = game.mode == GameScreen.GameMode.LEVEL && game.activeLevel.levelIndex == 1 && !pastMidpoint;
        if (firstLevelEarly || secondLevelBeforeMid) {
            hideRank = true;
        }
        versusVisible = false;
        // In level mode, versus shows from levelIndex 11 on and at levelIndex 10 after the
        // midpoint; outside level mode it stays false.
        if (game.mode == GameScreen.GameMode.LEVEL && game.activeLevel.levelIndex < 11) {
            if (game.activeLevel.levelIndex == 10 && pastMidpoint) {
                versusVisible = true;
            }
        } else if (game.mode == GameScreen.GameMode.LEVEL) {
            versusVisible = true;
        }
        // Runs once per setPendingReward: within 750 units of the level end during play or replay
        // it raises the menu's level ranking by one, writes the save and asks the player goose to
        // save.
        if (game.mode == GameScreen.GameMode.LEVEL && (game.gameState == GameScreen.GameState.INGAME_PLAYING || game.gameState == GameScreen.GameState.REPLAY) && pendingReward && currentDistance > game.activeLevel.levelLength - 750f) {
            game.stageController.menuView.setLvlRanking(game.stageController.menuView.getLvl() + 1);
            pendingReward = false;
            game.stageController.menuView.writeSave(false, true, true);
            game.playerGoose.saveRequested = true;
        }
        if (crossedHeight) baseX = game.activeLevel.levelLength;
        else baseX = 0;
        // Only level mode animates the sign; other modes keep the nest at openY.
        if (game.mode == GameScreen.GameMode.LEVEL) {
            if (!crossedHeight) {
                baseY = openY;
                signSlideTime = 0f;
                signSoundPlayed = false;
                signVisible = crossedHeight;
            } else {
                // On the first frame past the threshold the nest drops to closedY, ready to bounce
                // up.
                if (!signVisible && crossedHeight) {
                    baseY = closedY;
                    signSlideTime = 0f;
                    signSoundPlayed = false;
                }
                signVisible = crossedHeight;
                // Within the last 750 units the nest bounces from closedY up to openY over 0.75 s
                // and the sign sound plays once.
                if (currentDistance > game.activeLevel.levelLength - 750f) {
                    signSlideTime += delta;
                    if (signSlideTime > 0.75f) signSlideTime = 0.75f;
                    float progress = Interpolation.bounceOut.apply(signSlideTime / 0.75f);
                    baseY = closedY + (openY - closedY) * progress;
                    if (!signSoundPlayed) {
                        game.soundManager.play("sign_appear", true);
                        signSoundPlayed = true;
                    }
                }
            }
        } else {
            baseY = openY;
        }
        // Each transition maps animTime over 0.5 s; here progress runs from 1 down to 0, so
        // offsetY goes -500 to 0 and offsetXAnim 250 to 0, then the coin count is refreshed.
        if (slidingOut) {
            animTime += delta;
            if (animTime > 0.5f) animTime = 0.5f;
            float progress = 1f - Interpolation.pow3.apply(animTime / 0.5f);
            offsetXAnim = progress * 250f;
            offsetY = progress * -500f;
            if (animTime == 0.5f) {
                slidingOut = false;
                refreshCoinCount();
            }
        }
        // swingIn runs progress 0 to 1, so offsetY goes 0 to -500 and offsetXAnim 0 to 250.
        if (fadingIn) {
            animTime += delta;
            if (animTime > 0.5f) animTime = 0.5f;
            float progress = Interpolation.swingIn.apply(animTime / 0.5f);
            offsetXAnim = progress * 250f;
            offsetY = progress * -500f;
            if (animTime == 0.5f) fadingIn = false;
        }
        // Progress runs 1 to 0, so offsetXAnim falls 250 to 0 while offsetX rises 0 to 500; the
        // world-rank label is refreshed at the end.
        if (fadingOut) {
            animTime += delta;
            if (animTime > 0.5f) animTime = 0.5f;
            float progress = 1f - Interpolation.pow3.apply(animTime / 0.5f);
            offsetXAnim = progress * 250f;
            offsetX = (1f - progress) * 500f;
            if (animTime == 0.5f) {
                fadingOut = false;
                refreshWorldRank();
            }
        }
        // Reverse of the block above with swingIn: offsetX falls 500 to 0 and offsetXAnim rises 0
        // to 250.
        if (slidingIn) {
            animTime += delta;
            if (animTime > 0.5f) animTime = 0.5f;
            float progress = Interpolation.swingIn.apply(animTime / 0.5f);
            offsetXAnim = progress * 250f;
            offsetX = (1f - progress) * 500f;
            if (animTime == 0.5f) slidingIn = false;
        }
        // The labels and touch areas follow baseX, baseY and offsetY each frame so they stay
        // aligned with the images the draw methods paint.
        menuGroup.setPosition(baseX - 275f + hiddenOffset + 49f, baseY + offsetY + 39f);
        menuTouchArea.setSize(200f * scale, 120f * scale);
        menuTouchArea.setPosition(baseX - 275f + hiddenOffset, baseY + offsetY);
        nestTouchArea.setSize(300f * scale, 130f * scale);
        nestTouchArea.setPosition(baseX - 330f + hiddenOffset - 10f, baseY + 130f * scale + offsetY + 10f);
        versusGroup.setPosition(baseX + 80f - 28f + hiddenOffset + 10f + 51f, baseY + 40f + offsetY + 50f);
        versusTouchArea.setSize(240f, 130f);
        versusTouchArea.setPosition(baseX + 80f - 28f + hiddenOffset + 10f, baseY + 40f + offsetY);
        checkRankChange();
        // The count-up advances only when baseY equals openY, so it waits while the sign is still
        // bouncing in.
        if (baseY == openY && rankAnimating) {
            rankAnimTime += delta;
            float progress = rankAnimTime / 0.5f;
            if (progress > 1f) progress = 1f;
            float eased = Interpolation.linear.apply(progress);
            // The walk starts one step toward the target so the first frame already changes; e.g.
            // from 10 to 4 it starts at 9, and at half time shows 9 + (int)(-2.5) = 7, ending on
            // 4.
            int start = targetRank < startRank ? startRank - 1 : startRank + 1;
            displayedRank = start + (int) ((targetRank - start) * eased);
            if (progress == 1f) {
                rankAnimating = false;
                displayedRank = targetRank;
            }
        }
        // Rebuilds the text, restarts the pulse and plays a tick only on frames where the shown
        // rank changed.
        if (displayedRank != lastDisplayedRank) {
            game.textBuilder.clear();
            String text = game.textBuilder.append(displayedRank + 1).toString();
            if (displayedRank == -1) text = "-";
            game.textBuilder.clear();
            if (displayedRank == -1) counterLabel.setText(game.textBuilder.append(text).toString());
            else counterLabel.setText(game.textBuilder.append("#").append(text).toString());
            counterLabel.pack();
            counterGroup.setSize(counterLabel.getWidth(), counterLabel.getHeight());
            counterGroup.setOrigin(Align.center);
            counterPulse = true;
            // Fraction of the distance still to go, clamped to 0..1; the tick pitch drops from 1.4
            // toward 0.9 as the count nears the target.
            float speed = (float) (targetRank - displayedRank) / (float) (targetRank - startRank);
            if (speed < 0f) speed = 0f;
            if (speed > 1f) speed = 1f;
            float jump = 0;
            // The flag passed to the sound call is true for jumps of 5 or fewer and when no
            // earlier rank existed.
            boolean muted = Math.abs(targetRank - startRank) <= 5;
            if (startRank == -1) muted = true;
            if (!hideRank) game.soundManager.play("rank_counter", muted, 0.6f, 0.9f + 0.5f * speed);
            // Shown once per count-up, on its first changed frame: jump = startRank - targetRank,
            // so going from 10 to 4 shows a green arrow with 6.
            if (rankChanged) {
                rankChanged = false;
                jump = startRank - targetRank;
                if (jump != 0 && !hideRank) rankIndicator.show((int) jump);
            }
        }
        lastDisplayedRank = displayedRank;
        // Pulse grows at 2.5 per second up to 1.25, about 0.1 s, then shrinks back to 1 at the
        // same rate.
        if (counterPulse) {
            counterScale += delta * 0.25f * 10f;
            if (counterScale >= 1.25f) {
                counterScale = 1.25f;
                counterPulse = false;
            }
        } else if (counterScale > 1f) {
            counterScale -= delta * 0.25f * 10f;
            if (counterScale <= 1f) counterScale = 1f;
        }
        if (zoomPulse) {
            zoomScale += 0.25f * delta * 10f;
            if (zoomScale >= 1.25f) {
                zoomScale = 1.25f;
                zoomPulse = false;
            }
        } else if (zoomScale > 1f) {
            zoomScale -= delta * 0.25f * 10f;
            if (zoomScale <= 1f) zoomScale = 1f;
        }
        counterGroup.setScale(counterScale);
        counterGroup.setPosition(-20f, offsetY + 0f + 5f + 2f);
        // Centres counterRoot over the world-rank card; with scale 1 the card starts at baseX -
        // 310 and is 250 wide.
        float cardWidth = 250f * scale;
        float cardOffsetX = baseX - cardWidth - 60f * scale;
        float cardOffsetY = baseY + 140f * scale;
        counterRoot.setSize(counterLabel.getWidth(), 40f);
        counterRoot.setPosition(cardOffsetX + cardWidth / 2f - counterRoot.getWidth() / 2f, cardOffsetY + 13f - 2f);
        rankIndicator.update(delta);
        updateRankLayout(delta);
        // addActor moves an actor already in groupOne to the end of its children, so re-adding
        // each frame keeps these on top.
        if (hideRank) {
            counterRoot.remove();
            nestTouchArea.remove();
        } else {
            game.groupOne.addActor(counterRoot);
            game.groupOne.addActor(nestTouchArea);
        }
        if (versusVisible) {
            game.groupOne.addActor(versusGroup);
            game.groupOne.addActor(versusTouchArea);
        } else {
            versusGroup.remove();
            versusTouchArea.remove();
        }
        // The world-rank hint needs the leaderboard to be unopened and the menu level to be at
        // least 6, or 5 once past the midpoint.
        showTapHint = false;
        if (!game.stageController.menuView.isOpenedLeaderboard()) {
            if ((crossedHeight && game.stageController.menuView.getLvl() == 5) || game.stageController.menuView.getLvl() >= 6) {
                showTapHint = true;
            }
        }
        if (showTapHint) {
            // Subtracting 0.5 keeps the leftover time, so the bob keeps its rhythm with uneven
            // frame times; e.g. phase false at 0.25 s gives offsets 5 and 5.
            tapTimer += delta;
            if (tapTimer > 0.5f) {
                tapTimer -= 0.5f;
                tapPhase = !tapPhase;
            }
            float progress = tapTimer / 0.5f;
            if (progress > 1f) {
                progress = 1f;
            }
            progress = Interpolation.linear.apply(progress);
            if (tapPhase) {
                tapOffsetA = 10f * (1f - progress);
                tapOffsetB = 10f * progress;
            } else {
                tapOffsetA = 10f * progress;
                tapOffsetB = 10f * (1f - progress);
            }
        }
        // The assignment both records whether versus has been opened and tests it.
        if (showVersusTapHint = !game.stageController.menuView.isOpenedVersus()) {
            tap2Timer += delta;
            if (tap2Timer > 0.5f) {
                tap2Timer -= 0.5f;
                tap2Phase = !tap2Phase;
            }
            float progress = tap2Timer / 0.5f;
            if (progress > 1f) {
                progress = 1f;
            }
            progress = Interpolation.linear.apply(progress);
            if (tap2Phase) {
                tap2OffsetA = 10f * (1f - progress);
                tap2OffsetB = 10f * progress;
            } else {
                tap2OffsetA = 10f * progress;
                tap2OffsetB = 10f * (1f - progress);
            }
        }
    }
    /**
     * Marks the sign as already up; it only takes effect if the next update finds the goose past
     * the threshold, since the earlier branch resets these fields.
     */
    public void skipSignIntro() {
        signVisible = true;
        signSlideTime = 0.75f;
        signSoundPlayed = true;
    }
    /**
     * Loads regions, builds the three touch areas and the counter groups, and resets rank state;
     * openY and closedY are scaled by scale.
     */
    public void init() {
        levelSignImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/LevelSign");
        chainImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/saw/chain");
        menuBranchImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/branch_menu");
        worldRankImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/WorldRank");
        openY = 20f * scale;
        closedY = -280f * scale;
        nestTouchArea = new Image(game.skin.getRegion("mixed/trans_pixel_full"));
        // Each touch area is a transparent image whose listener swaps the drawn region to its
        // pressed version while held or dragged inside, and back on release or when dragged out.
        nestTouchArea.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                worldRankImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/WorldRank_down");
                return super.touchDown(e, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent e, float x, float y, int pointer) {
                if (super.isPressed()) worldRankImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/WorldRank_down");
                else worldRankImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/WorldRank");
                super.touchDragged(e, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                worldRankImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/WorldRank");
                super.touchUp(e, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent e, float x, float y) {
                // Clicks act only in the INIT state, so the buttons do nothing during play.
                if (game.gameState != GameScreen.GameState.INIT) return;
                game.soundManager.play("tap1", true);
                game.vibrator.vibrate(0);
                game.leaderboardScreen.open();
                super.clicked(e, x, y);
            }
        });
        game.groupOne.addActor(nestTouchArea);
        menuImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/menu");
        menuTouchArea = new Image(game.skin.getRegion("mixed/trans_pixel_full"));
        menuTouchArea.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                menuImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/menu_down");
                return super.touchDown(e, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent e, float x, float y, int pointer) {
                if (super.isPressed()) menuImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/menu_down");
                else menuImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/menu");
                super.touchDragged(e, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                menuImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/menu");
                super.touchUp(e, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent e, float x, float y) {
                if (game.gameState != GameScreen.GameState.INIT) return;
                game.soundManager.play("tap1", true);
                game.mainMenuScreen.open();
                game.vibrator.vibrate(0);
                super.clicked(e, x, y);
            }
        });
        game.groupOne.addActor(menuTouchArea);
        branchInFrontImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/branch_inFrontTV_lower");
        versusImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/versus");
        versusTouchArea = new Image(game.skin.getRegion("mixed/trans_pixel_full"));
        versusTouchArea.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                versusImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/versus_down");
                return super.touchDown(e, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent e, float x, float y, int pointer) {
                if (super.isPressed()) versusImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/versus_down");
                else versusImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/versus");
                super.touchDragged(e, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                versusImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("nest/versus");
                super.touchUp(e, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent e, float x, float y) {
                if (game.gameState != GameScreen.GameState.INIT) return;
                game.soundManager.play("tap1", true);
                game.versusScreen.open();
                game.vibrator.vibrate(0);
                super.clicked(e, x, y);
            }
        });
        // Counter actors ignore touches so taps reach the touch areas under them.
        counterRoot = new Group();
        counterRoot.setTouchable(Touchable.disabled);
        counterGroup = new Group();
        counterLabel = new Label("-", game.mediumFontEntry);
        counterGroup.addActor(counterLabel);
        counterRoot.addActor(counterGroup);
        counterGroup.setTouchable(Touchable.disabled);
        counterLabel.setTouchable(Touchable.disabled);
        counterLabel.setColor(Color.GOLDENROD);
        counterLabel.pack();
        counterGroup.setSize(counterLabel.getWidth(), counterLabel.getHeight());
        rankIndicator = new RankIndicator();
        rankGroup = new Group();
        rankValueLabel = new Label("-", game.mediumFontEntry);
        rankValueLabel2 = new Label("-", game.mediumFontEntry);
        // Needs rankGroup and rankValueLabel from just above; with displayedCount still -1 it
        // copies the wallet and labels it without a count-up.
        refreshCoinCount();
        // Only the coin label starts inside rankGroup; the two labels are swapped by slideOutMenu
        // and slideInWorldRank.
        rankValueLabel2.remove();
        rankGroup.addActor(rankValueLabel);
        menuLabel = new Label("Menu", game.mediumFontEntry);
        versusLabel = new Label("Versus", game.mediumFontEntry);
        menuGroup = new Group();
        menuGroup.addActor(menuLabel);
        versusGroup = new Group();
        versusGroup.addActor(versusLabel);
        menuGroup.setSize(menuLabel.getWidth(), menuLabel.getHeight());
        menuGroup.setOrigin(Align.center);
        versusGroup.setSize(versusLabel.getWidth(), versusLabel.getHeight());
        versusGroup.setOrigin(Align.center);
        menuLabel.setTouchable(Touchable.disabled);
        versusLabel.setTouchable(Touchable.disabled);
        menuGroup.setTouchable(Touchable.disabled);
        versusGroup.setTouchable(Touchable.disabled);
        game.groupOne.addActor(menuGroup);
        game.groupOne.addActor(versusGroup);
        menuGroup.setRotation(4f);
        versusGroup.setRotation(-5f);
        // Clears any rank state left from an earlier session before update reads it.
        rankDirty = false;
        rankChanged = false;
        rankAnimating = false;
        displayedRank = -1;
        lastDisplayedRank = -1;
        targetRank = -1;
        pendingRank = -1;
        startRank = -1;
    }

    /**
     * Starts the slidingOut transition and puts the coin label back into rankGroup; the coin count
     * is refreshed when the transition ends.
     */
    public void slideOutMenu() {
        animTime = 0f;
        slidingOut = true;
        updateRankLabel();
        rankValueLabel2.remove();
        rankGroup.addActor(rankValueLabel);
    }
    /**
     * Starts the fadingOut transition and shows the medal count label in place of the coin label.
     */
    public void slideInWorldRank() {
        animTime = 0f;
        fadingOut = true;
        worldRankCount = game.versusScreen.medalsShown;
        updateWorldRankLabel();
        rankValueLabel.remove();
        rankGroup.addActor(rankValueLabel2);
    }

    /**
     * Restarts the shared clock, so any other running transition also jumps back to its start.
     */
    public void fadeIn() {
        animTime = 0f;
        fadingIn = true;
    }

    /**
     * Starts the slidingIn transition, not fadingOut.
     */
    public void fadeOut() {
        animTime = 0f;
        slidingIn = true;
    }

    /**
     * Draws the branch under the menu: 300 units wide with height from the region's aspect ratio;
     * with scale 1 and baseX 0 it starts at x -340 after hiddenOffset.
     */
    public void drawMenu() {
        TextureAtlas.AtlasRegion tex = menuBranchImage;
        float aspect = (float) tex.originalHeight / tex.originalWidth;
        float width = 300f * scale;
        float height = width * aspect;
        float x = baseX - width - 30f * scale;
        float y = baseY;
        game.ghoulRenderer.drawRect(tex, x + hiddenOffset, y + offsetY, width, height, game.viewRect);
        if (versusVisible) {
            x = baseX + 20f;
            y = baseY + offsetY + 40f;
            tex = branchInFrontImage;
            width = 370f;
            height = 81.53963f;
            game.ghoulRenderer.drawRect(tex, x + hiddenOffset, y, width, height, game.viewRect);
        }
    }

    /**
     * Draws the menu button, the world-rank card with its title and hand hint, and the versus
     * button, each using the region currently chosen by its touch listener.
     */
    public void drawNestButtons() {
        TextureAtlas.AtlasRegion tex = menuImage;
        float aspect = (float) tex.originalHeight / tex.originalWidth;
        float width = 150f * scale;
        float height = width * aspect;
        float x = baseX - width - 100f * scale;
        float y = baseY + 10f * scale;
        game.ghoulRenderer.drawRect(tex, x + hiddenOffset, y + offsetY, width, height, game.viewRect);
        if (!hideRank) {
            tex = worldRankImage;
            aspect = (float) tex.originalHeight / tex.originalWidth;
            width = 250f * scale;
            height = width * aspect;
            // The card is stretched 10% taller than its aspect ratio gives.
            height *= 1.1f;
            x = baseX - width - 60f * scale;
            x -= 10f;
            y = baseY + 140f * scale;
            game.ghoulRenderer.drawRect(tex, x + hiddenOffset, y + offsetY, width, height, game.viewRect);
            game.fontMetrics.setText(game.mediumFont, "World Rank");
            // The title is centred on the card by measuring it with fontMetrics first.
            game.mediumFont.draw(game.batch, "World Rank", x + width / 2f - game.fontMetrics.width / 2f + hiddenOffset, y + height - 12f * scale - 4f + offsetY - 5f);
            if (showTapHint) {
                tex = (TextureAtlas.AtlasRegion) game.skin.getRegion("tutorial/taptap-2");
                x += 190f;
                y -= 45f;
                game.ghoulRenderer.drawRect(tex, x + tapOffsetA + hiddenOffset, y + offsetY + tapOffsetB - 5f, 100f, 108.870964f, game.viewRect);
            }
        }
        if (versusVisible) {
            // Net placement is x = baseX + 75 and y = baseY + offsetY + 60; the versus image uses
            // fixed 210 by 100 units.
            x = baseX + 50f;
            y = baseY;
            x += 15f;
            x += 10f;
            y += offsetY + 60f;
            y -= 10f;
            y += 10f;
            tex = versusImage;
            game.ghoulRenderer.drawRect(tex, x + hiddenOffset, y, 210f, 100f, game.viewRect);
            // The versus hint ends at baseX + 237 and 65 units below the button's y.
            x += 37f;
            y += 70f;
            if (showVersusTapHint) {
                tex = (TextureAtlas.AtlasRegion) game.skin.getRegion("tutorial/taptap-2");
                x += 125f;
                y -= 45f;
                y -= 90f;
                game.ghoulRenderer.drawRect(tex, x + tap2OffsetA + hiddenOffset - 4f, y + tap2OffsetB - 5f, 100f, 108.870964f, game.viewRect);
            }
        }
    }

    /**
     * Draws two chains of six 20.16-unit links at levelX - 37 and levelX + 24.2, then the sign,
     * then the text, all raised by offsetXAnim.
     */
    public void drawLevelSign() {
        for (int index = 0; index < 6; index = index + 1) {
            // Index 0 starts 40.32 above worldHeight and each next link sits 20.16 lower.
            game.ghoulRenderer.drawRect(chainImage, levelX - 37f, game.worldHeight - (index - 2) * 20.16f + offsetXAnim + 2f, 12.8f, 20.16f, game.viewRect);
            game.ghoulRenderer.drawRect(chainImage, levelX + 37f - 12.8f, game.worldHeight - (index - 2) * 20.16f + offsetXAnim + 2f, 12.8f, 20.16f, game.viewRect);
        }
        TextureAtlas.AtlasRegion sprite = levelSignImage;
        // Aspect is width over height here, so the sign is 205 tall and 205 * aspect wide.
        float aspect = (float) sprite.originalWidth / sprite.originalHeight;
        float width = 205f * aspect;
        float height = 205f;
        float x = levelX - width / 2f + 10f + 10f - 11f;
        float y = game.worldHeight - height - 0f + 10f + offsetXAnim - 27f;
        game.ghoulRenderer.drawRect(sprite, x, y, width, height, game.viewRect);
        // Larger level numbers pick smaller fonts so the text fits the sign; e.g. 1234 uses the 48
        // font, and every non-level mode uses the 56 font.
        if (game.mode == GameScreen.GameMode.LEVEL && levelNumber >= 100000) {
            game.fontMetrics.setText(game.semibold40Font, levelText);
            game.semibold40Font.draw(game.batch, levelText, levelX - game.fontMetrics.width / 2f + 5f + 5f, game.worldHeight - 40f - 5f - 0f - 41f - 4f - 4f + offsetXAnim + 3f - 8f);
        } else if (game.mode == GameScreen.GameMode.LEVEL && levelNumber >= 10000) {
            game.fontMetrics.setText(game.semibold44Font, levelText);
            game.semibold44Font.draw(game.batch, levelText, levelX - game.fontMetrics.width / 2f + 5f + 5f, game.worldHeight - 40f - 5f - 0f - 41f - 4f - 4f + offsetXAnim + 3f - 5f);
        } else if (game.mode == GameScreen.GameMode.LEVEL && levelNumber >= 1000) {
            game.fontMetrics.setText(game.semibold48Font, levelText);
            game.semibold48Font.draw(game.batch, levelText, levelX - game.fontMetrics.width / 2f + 5f + 4f, game.worldHeight - 40f - 5f - 0f - 41f - 4f - 4f + offsetXAnim + 3f - 3f);
        } else if (game.mode == GameScreen.GameMode.LEVEL && levelNumber >= 100) {
            game.fontMetrics.setText(game.semibold52Font, levelText);
            game.semibold52Font.draw(game.batch, levelText, levelX - game.fontMetrics.width / 2f + 5f + 4f, game.worldHeight - 40f - 5f - 0f - 41f - 4f - 4f + offsetXAnim + 3f - 3f);
        } else {
            game.fontMetrics.setText(game.semibold56Font, levelText);
            game.semibold56Font.draw(game.batch, levelText, levelX - game.fontMetrics.width / 2f + 5f + 2f, game.worldHeight - 40f - 5f - 0f - 41f - 4f - 4f + offsetXAnim + 3f - 2f);
        }
    }

    /**
     * Makes the stored pendingRank the target, if one is set.
     */
    public void commitPendingRank() {
        if (pendingRank == -1) return;
        targetRank = pendingRank;
        pendingRank = -1;
    }

    /**
     * The first value is shown at once with no count-up; after that only targetRank changes, and
     * the count-up starts once a caller sets rankDirty.
     */
    public void setRank(int rank, boolean animate) {
        if (displayedRank == -1) {
            displayedRank = rank;
            targetRank = rank;
            return;
        }
        // With animate the previous target is kept in pendingRank, so commitPendingRank restores
        // it until checkRankChange starts a count-up.
        if (animate) pendingRank = targetRank;
        else pendingRank = -1;
        targetRank = rank;
    }

    public void setPendingReward() {
        pendingReward = true;
    }

    public void hideRankIndicator() {
        rankIndicator.hide();
    }

    /**
     * Moves the shown coin count toward the wallet: adopts the first value, bounces if equal,
     * steps once for a difference of 1, otherwise steps once now and starts a count-up for the
     * rest.
     */
    public void refreshCoinCount() {
        if (displayedCount == -1) {
            displayedCount = game.wallet.getCoins();
            updateRankLabel();
            bounceDown();
            return;
        }
        if (displayedCount == game.wallet.getCoins()) {
            bounceDown();
            return;
        }
        int delta = game.wallet.getCoins() - displayedCount;
        if (Math.abs(delta) == 1) {
            displayedCount += delta;
            updateRankLabel();
            if (delta > 0) bounceUp();
            else bounceDown();
        } else {
            if (delta > 0) {
                displayedCount++;
                bounceUp();
            } else {
                displayedCount--;
                bounceDown();
            }
            updateRankLabel();
            loadStartCount = displayedCount;
            loadTargetCount = game.wallet.getCoins();
            loadTime = 0f;
            // Durations: 0.2 s for a difference of 2, 0.75 s plus 0.0075 s per coin above 25 (e.g.
            // 125 gives 1.5 s), and 0.4 s for any loss above 2.
            if (Math.abs(delta) == 2) loadDuration = 0.2f;
            else {
                loadDuration = 0.75f;
                if (Math.abs(delta) > 25) loadDuration += (Math.abs(delta) - 25) * 0.75f / 100f;
                if (delta < 0) loadDuration = 0.4f;
            }
            loadingAnim = true;
        }
    }

    /**
     * Copies the medal count into the second label and bounces the group.
     */
    public void refreshWorldRank() {
        worldRankCount = game.versusScreen.medalsShown;
        updateWorldRankLabel();
        bounceDown();
    }

    /**
     * Floating arrow and number shown after a rank change; it rises above the counter for 2
     * seconds while fading out.
     */
    private class RankIndicator {
        private Group rootGroup;
        private Label label;
        private Image arrowImage;
        private float timer;
        private float labelWidth;

        public RankIndicator() {
            rootGroup = new Group();
            label = new Label("", game.mediumFontEntry);
            label.setTouchable(Touchable.disabled);
            rootGroup.setTouchable(Touchable.disabled);
            arrowImage = new Image();
        }

        /**
         * Fades the group; it stays on the stage until update removes it.
         */
        public void hide() {
            rootGroup.clearActions();
            rootGroup.addAction(Actions.fadeOut(0.5f));
        }

        /**
         * Positive values mean the rank number fell and show a green arrow, negatives a red arrow
         * with the sign dropped; the group is added to the stage and fades after 1.5 s.
         */
        public void show(int value) {
            if (value > 0) game.soundManager.play("rank_up", true, 0.5f);
            else game.soundManager.play("rank_down", true, 0.5f);
            timer = 0f;
            rootGroup.clearActions();
            rootGroup.setScale(1f);
            rootGroup.setColor(1f, 1f, 1f, 1f);
            if (value > 0) {
                game.textBuilder.clear();
                label.setText(game.textBuilder.append(value).toString());
                label.setColor(Color.WHITE);
                arrowImage.setDrawable(game.skin.getDrawable("ui/arrow_green"));
                arrowImage.setSize(30f, 30f);
                arrowImage.setPosition(0f, 6f);
            } else {
                game.textBuilder.clear();
                label.setText(game.textBuilder.append(-value).toString());
                label.setColor(Color.WHITE);
                arrowImage.setDrawable(game.skin.getDrawable("ui/arrow_red"));
                arrowImage.setSize(30f, 30f);
                arrowImage.setPosition(0f, 7f);
            }
            label.pack();
            rootGroup.addActor(arrowImage);
            rootGroup.addActor(label);
            label.setPosition(28f, 0f);
            rootGroup.setSize(label.getWidth() + 28f, label.getHeight());
            rootGroup.setOrigin(Align.center);
            game.stage.addActor(rootGroup);
            rootGroup.addAction(Actions.delay(1.5f, Actions.fadeOut(0.5f)));
            // Captures the counter width at show time so the arrow does not drift if the counter
            // text changes width.
            labelWidth = counterRoot.getWidth();
        }

        /**
         * Rises 12.5 units per second from 8 units above counterRoot's y, 33 above after 2 s, then
         * leaves the stage.
         */
        public void update(float delta) {
            if (timer >= 2f) return;
            timer += delta;
            rootGroup.setPosition(baseX + labelWidth - 230f, counterRoot.getY() + timer * 12.5f + 25f - 30f + 5f + 8f);
            if (timer >= 2f) rootGroup.remove();
        }
    }
}
