/*
 * Shows the first-level tutorial: two farmer images slide in from the left after timed delays,
 * sounds play on a schedule, and a tap hint flashes. The stage field steps through FLIGH_IN,
 * PAUSE_SIMULATION and FLY_TO_NEST, and GooseMovement moves it forward from the goose's position.
 * GooseMovement calls reset when the walk back ends on level 0. stage starts as DONE, so update
 * and draw do nothing until reset has run, and load must run before draw because it fetches the
 * images.
 */
package app.game;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.ui.Noise;

public class TutorialOverlay {
    private GameScreen game;

    public TutorialOverlay(GameScreen game) {
        this.game = game;
    }


    private TextureAtlas.AtlasRegion farmer2Image;
    private TextureAtlas.AtlasRegion farmer1Image;
    private TextureAtlas.AtlasRegion tapImage;
    private TextureAtlas.AtlasRegion arrowImage;

    private float farmer2X;
    private float farmer1X;

    private boolean phaseOneDone = false;
    private boolean phaseTwoDone = false;
    private float phaseOneTimer = 0.0f;
    private float phaseTwoTimer = 0.0f;
    private float flyProgress = 0.0f;
    private float elapsed = 0.0f;
    private boolean sound1Played = false;
    private boolean sound2Played = false;
    private float quackTimer = 0.0f;
    private boolean quack1Played = false;
    private boolean quack2Played = false;
    private boolean quack3Played = false;
    private float tapTimer = 0.0f;
    private float pauseTimer = 0.0f;
    public TutorialStage stage = TutorialStage.DONE;
    public boolean tapVisible = false;
    /**
     * Set by update on the first positive-delta tick in PAUSE_SIMULATION; GooseMovement reads it
     * before leaving the pause.
     */
    public boolean pauseReady = false;
    /**
     * Goose x at which GooseMovement pauses the fly-in; load sets it to 2430.
     */
    public float triggerX;

    public static enum TutorialStage {
        FLIGH_IN, PAUSE_SIMULATION, FLY_TO_NEST, DONE
    }

    public void load() {
        triggerX = 2430.0f;
        farmer2Image = (TextureAtlas.AtlasRegion) game.skin.getRegion("tutorial/farmer2");
        farmer1Image = (TextureAtlas.AtlasRegion) game.skin.getRegion("tutorial/farmer1");
        tapImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("tutorial/taptap-2");
        arrowImage = (TextureAtlas.AtlasRegion) game.skin.getRegion("tutorial/arrow");
        game.tutorialHint.initArrows();
    }

    /** True while the tutorial runs (stage is not DONE). */
    public boolean isActive() {
        return stage != TutorialStage.DONE;
    }

    public void draw() {
        if (stage == TutorialStage.DONE) return;
        // At the parked position -(cameraOffsetX + 400), the camera terms cancel, so farmer2 is
        // drawn at x -650 and farmer1 at x -510.
        game.ghoulRenderer.drawRect(farmer2Image, farmer2X - 150.0f - 30.0f - 70.0f + game.cameraOffsetX, 330.0f, 655.9766f, 500.0f, null);
        game.ghoulRenderer.drawRect(farmer1Image, farmer1X - 60.0f - 50.0f + game.cameraOffsetX, -40.0f, 483.28268f, 500.0f, null);
        if (tapVisible) {
            game.ghoulRenderer.drawRect(tapImage, game.worldWidth / 2.0f - game.marginX + 70.0f - 10.0f - 10.0f + 5.0f, game.worldHeight / 2.0f - 150.0f - 5.0f, 100.0f, 108.870964f, null);
        }
    }

    public void reset() {
        stage = TutorialStage.FLIGH_IN;
        sound1Played = false;
        sound2Played = false;
        quack1Played = false;
        quack2Played = false;
        quack3Played = false;
        tapTimer = 0.0f;
        pauseTimer = 0.0f;
        elapsed = 0.0f;
        quackTimer = 0.0f;
        phaseOneDone = false;
        phaseTwoDone = false;
        phaseOneTimer = 0.0f;
        phaseTwoTimer = 0.0f;
        flyProgress = 0.0f;
    }

    public void update(float delta) {
        if (stage == TutorialStage.DONE) return;
        if (tapVisible) {
            tapTimer += delta;
            // The tap hint stays up for 0.2 s after being shown.
            if (tapTimer >= 0.2f) {
                tapVisible = false;
                tapTimer = 0.0f;
            }
        }
        if (stage == TutorialStage.PAUSE_SIMULATION) {
            pauseTimer += delta;
            if (pauseTimer > 0.0f) pauseReady = true;
        }
        if (stage == TutorialStage.FLY_TO_NEST) flyProgress += delta;
        phaseOneTimer += delta;
        phaseTwoTimer += delta;
        elapsed += delta;
        // Depends on the ratio of world width to base width. With equal widths it is 2: getgoose1
        // plays after 4 s, getgoose2 after 5 s, farmer1 enters after 4 s and farmer2 after 5.2 s.
        // A wider world shortens all of these.
        float ringThreshold = ((1.0f - game.worldWidth / game.baseWidth) * 5.0f) + 2.0f;
        if (!sound1Played && elapsed > ringThreshold + 2.0f) {
            sound1Played = true;
            game.soundManager.play("getgoose1", true, 0.85f, 1.0f);
        }
        if (!sound2Played && elapsed > 3.3f + ringThreshold - 0.3f) {
            sound2Played = true;
            game.soundManager.play("getgoose2", true, 1.0f, 0.9f);
        }
        if (!phaseOneDone && phaseOneTimer > 3.5f + ringThreshold - 0.3f) {
            phaseOneDone = true;
            // Zeroing the timer makes it measure the slide from this tick.
            phaseOneTimer = 0.0f;
        }
        if (!phaseTwoDone && phaseTwoTimer > ringThreshold + 2.0f) {
            phaseTwoDone = true;
            phaseTwoTimer = 0.0f;
        }
        if (phaseOneDone) {
            // The slide eases over 0.5 s from the parked position to 0, with a noise wobble scaled
            // by 10 (20 for farmer1); during FLY_TO_NEST both farmers also move left at 200 units
            // per second.
            float t = phaseOneTimer / 0.5f;
            if (t > 1.0f) t = 1.0f;
            float eased = Interpolation.pow3Out.apply(t);
            farmer2X = -(game.cameraOffsetX + 400.0f) * (1.0f - eased);
            farmer2X = (float)(farmer2X + (double)(Noise.sample(phaseOneTimer * 0.5f, 1823.0)) * 10.0);
            farmer2X -= flyProgress * 200.0f;
        } else {
            farmer2X = -(game.cameraOffsetX + 400.0f);
        }
        if (phaseTwoDone) {
            float t = phaseTwoTimer / 0.5f;
            if (t > 1.0f) t = 1.0f;
            float eased = Interpolation.pow3Out.apply(t);
            farmer1X = -(game.cameraOffsetX + 400.0f) * (1.0f - eased);
            farmer1X = (float)(farmer1X + (double)(Noise.sample(phaseTwoTimer * 0.5f, 1423.0)) * 20.0);
            farmer1X -= flyProgress * 200.0f;
        } else {
            farmer1X = -(game.cameraOffsetX + 400.0f);
        }
        // The three quacks play once each, at 0.8, 2.5 and 8 s after reset.
        quackTimer += delta;
        if (!quack1Played && quackTimer > 0.8f) {
            quack1Played = true;
            game.soundManager.play("quack_multi_1", true);
        }
        if (!quack2Played && quackTimer > 2.5f) {
            quack2Played = true;
            game.soundManager.play("quack_multi_2", true);
        }
        if (!quack3Played && quackTimer > 8.0f) {
            quack3Played = true;
            game.soundManager.play("quack_multi_3", true);
        }
    }
}
