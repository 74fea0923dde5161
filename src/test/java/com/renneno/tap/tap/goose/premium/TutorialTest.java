/*
 * Drives level 0's tutorial frame by frame from a fresh save: one test taps the goose into the end
 * nest and checks the move to level 1, the other lets it fly untapped into the end nest, where it
 * dies, and checks that the tutorial restarts. Both read state and goose position straight from
 * the GameScreen and bound every wait by a frame count, so a stuck stage fails an assertion
 * instead of hanging.
 */
package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.GameScreen;
import app.game.GameScreen.GameState;
import app.game.TutorialOverlay.TutorialStage;
import app.screen.LevelScreen;

/** The tutorial on level 0, which a fresh save starts with. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void aFreshSaveFliesTheGooseInAndTheTapsBringItToTheNest() throws Exception {
        Driver d = Driver.start().runUntil(LevelScreen.class, 60);
        GameScreen g = d.game;
        assertEquals(0, g.activeLevel.levelIndex);
        assertEquals(GameState.INGAME_PLAYING, g.gameState);
        assertEquals(TutorialStage.FLIGH_IN, g.tutorialOverlay.stage);
        float x = g.playerGoose.posX;
        d.run(2);
        assertTrue("the goose flies in by itself", g.playerGoose.posX > x + 800);
        // At most 300 frames of 0.016 s, about 4.8 s of game time, for the fly-in to end.
        for (int i = 0; i < 300 && g.tutorialOverlay.stage == TutorialStage.FLIGH_IN; i++) {
            d.run(0.016f);
        }
        assertEquals(TutorialStage.PAUSE_SIMULATION, g.tutorialOverlay.stage);
        float paused = g.playerGoose.posX;
        assertEquals(g.tutorialOverlay.triggerX, paused, 10);
        for (int i = 0; i < 100 && g.tutorialOverlay.stage == TutorialStage.PAUSE_SIMULATION; i++) {
            // Checked before each frame with zero tolerance: during the pause the goose's x must
            // not move at all.
            assertEquals("the goose stops in the pause", paused, g.playerGoose.posX, 0);
            d.run(0.016f);
        }
        assertEquals(TutorialStage.FLY_TO_NEST, g.tutorialOverlay.stage);
        // the player taps whenever the goose sinks below the top of the end nest, and lets it sink into the nest
        for (int i = 0; i < 1000 && g.gameState == GameState.INGAME_PLAYING; i++) {
            // The bar drops from 430 to 390 once the goose is within 450 of the level's end, so it
            // may sink lower into the nest; at posY 410 it is tapped mid-level but left to fall
            // near the end.
            if (g.playerGoose.posY < (g.playerGoose.posX < g.activeLevel.levelLength - 450 ? 430 : 390)) {
                d.tap(1500, 300);
            } else {
                d.run(0.02f);
            }
        }
        assertEquals("the goose lands in the end nest", GameState.GO_FORWARD, g.gameState);
        // Up to 3 s of game time for the move on to the next level to reach INIT.
        for (int i = 0; i < 30 && g.gameState != GameState.INIT; i++) {
            d.run(0.1f);
        }
        assertEquals(GameState.INIT, g.gameState);
        assertEquals(TutorialStage.DONE, g.tutorialOverlay.stage);
        assertEquals(1, g.activeLevel.levelIndex);
        assertEquals(1, g.stageController.menuView.getLvl());
        assertEquals(1, g.stageController.menuView.getLvlBest());
        assertTrue(d.show().contains("Level 1"));
    }

    @Test
    public void withoutTapsTheGooseHitsTheEndNestAndTheTutorialStartsAgain() throws Exception {
        Driver d = Driver.start().runUntil(LevelScreen.class, 60);
        GameScreen g = d.game;
        for (int i = 0; i < 200 && g.gameState == GameState.INGAME_PLAYING; i++) {
            d.run(0.1f);
        }
        assertEquals(GameState.DEATH, g.gameState);
        assertEquals("the goose dies at the end nest, after the fly-in", TutorialStage.FLY_TO_NEST, g.tutorialOverlay.stage);
        // The death comes within 200 of the level's end, so the goose reached the end nest.
        assertTrue(g.playerGoose.posX > g.activeLevel.levelLength - 200);
        for (int i = 0; i < 200 && g.gameState != GameState.INGAME_PLAYING; i++) {
            d.run(0.016f);
        }
        assertEquals(0, g.activeLevel.levelIndex);
        assertEquals(0, g.stageController.menuView.getLvl());
        assertEquals("the tutorial starts again", TutorialStage.FLIGH_IN, g.tutorialOverlay.stage);
        assertEquals(GameState.INGAME_PLAYING, g.gameState);
        // with taps the goose flies on from the start
        for (int i = 0; i < 100 && g.gameState == GameState.INGAME_PLAYING; i++) {
            // A higher bar than the first test's: tapping whenever posY is under 520 keeps the
            // goose up, so after 100 iterations it still plays and is past x 500.
            if (g.playerGoose.posY < 520) {
                d.tap(1500, 300);
            } else {
                d.run(0.02f);
            }
        }
        assertEquals(GameState.INGAME_PLAYING, g.gameState);
        assertTrue(g.playerGoose.posX > 500);
    }
}
