/*
 * Plays levels through Driver, tapping at screen points, letting frames pass with run() and
 * following the level's path with fly(), then checks the game state, the three level slots
 * previousLevel, activeLevel and nextLevel, and the save. Each test starts from a level saved by
 * startAt, so level and best are set before the first frame. The state goes from INIT to
 * INGAME_PLAYING on a tap, from there to GO_FORWARD on a landing in the end nest or to DEATH on a
 * collision, and back to INIT.
 */
package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.screen.LevelScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.GameScreen;
import app.game.GameScreen.GameState;
import app.game.SaveManager;
import app.level.LevelGenerator;

/** Level play: tap to fly, reaching the next level, death and respawn, and the level generation they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {

    @Test
    public void aTapInTheStartNestStartsTheFlightAndEachTapFlaps() throws Exception {
        Driver d = Driver.startAt(1, 1);
        GameScreen g = d.game;
        assertTrue(d.show().contains("Level 1"));
        d.tap(40, 540);
        assertEquals("a tap at the screen's edge is ignored", GameState.INIT, g.gameState);
        d.tap(960, 540);
        assertEquals("a tap in the middle of the screen starts the flight", GameState.INGAME_PLAYING, g.gameState);
        float x = g.playerGoose.posX;
        d.run(0.3f);
        // 450 a second for 0.3 s gives 135; the tolerance of 10 allows for run() stepping in 16 ms
        // frames.
        assertEquals("the goose flies right at 450 a second", x + 135, g.playerGoose.posX, 10);
        d.tap(1500, 300);
        float y = g.playerGoose.posY;
        d.run(0.05f);
        // 0.05 s is about three frames after the flap.
        assertTrue("a tap makes the falling goose rise", g.playerGoose.posY > y);
    }

    @Test
    public void landingInTheEndNestWalksIntoTheNextLevel() throws Exception {
        Driver d = Driver.startAt(1, 5);
        GameScreen g = d.game;
        d.tap(1500, 300);
        // For the last 200 units of the level fly() aims at height 430, so the goose comes down
        // into the end nest.
        d.fly(15, 200, 430);
        assertEquals("the goose lands in the end nest", GameState.GO_FORWARD, g.gameState);
        // Waits at most 50 × 0.1 s = 5 s for INIT with the following level generated.
        for (int i = 0; i < 50 && !(g.gameState == GameState.INIT && g.nextLevel.ready); i++) {
            d.run(0.1f);
        }
        assertEquals(GameState.INIT, g.gameState);
        // Each slot has moved on by one level: 1 is behind, 2 is played, 3 lies ahead.
        assertArrayEquals(new int[] {1, 2, 3}, new int[] {g.previousLevel.levelIndex, g.activeLevel.levelIndex, g.nextLevel.levelIndex});
        assertEquals("the left level ends at the start nest", -g.previousLevel.levelLength, g.previousLevel.scrollX, 0);
        assertEquals("the next level lies right of the new one", g.activeLevel.levelLength, g.nextLevel.scrollX, 0);
        assertEquals("the new level's hazards start from their beginning", 0, g.activeLevel.progressOffset);
        assertEquals(2, save(d).getLvl());
        assertEquals("the best level is not lowered", 5, save(d).getLvlBest());
        assertTrue(d.show().contains("Level 2"));
        d.tap(1500, 300);
        d.run(0.3f);
        assertEquals("a tap takes the goose out of the nest it landed in", GameState.INGAME_PLAYING, g.gameState);
        d.stop();
        // A new activity reads the stored save, so the level it shows is the one kept on the
        // device.
        assertEquals("leaving keeps the progress", 2, Driver.start().runUntil(LevelScreen.class, 60).game.activeLevel.levelIndex);
    }

    @Test
    public void flyingOverTheEndNestRollsIntoTheNextLevelAndTheGooseCanLandBackOnIt() throws Exception {
        Driver d = Driver.startAt(1, 1);
        GameScreen g = d.game;
        d.tap(1500, 300);
        // Aiming at 620 over the last 300 units keeps the goose above the end nest, so it flies
        // past instead of landing.
        d.fly(15, 300, 620);
        assertEquals(GameState.INGAME_PLAYING, g.gameState);
        assertEquals(2, g.activeLevel.levelIndex);
        assertEquals(2, save(d).getLvl());
        assertEquals("a new best level", 2, save(d).getLvlBest());
        d.run(1.5f);
        assertEquals("without taps the goose falls into the nest it flew over and walks back to it", GameState.INIT, g.gameState);
        assertEquals(0, g.playerGoose.posX, 0);
        assertEquals(2, g.activeLevel.levelIndex);
        assertEquals(2, save(d).getLvl());
    }

    @Test
    public void aCollisionKillsTheGooseWhichWalksBackToTheLevelStart() throws Exception {
        Driver d = Driver.startAt(3, 3);
        GameScreen g = d.game;
        // Taken before the flight, so the count after the death can be compared with it.
        long uploads = save(d).getUploadRunner();
        d.tap(1500, 300);
        // past the nests' first 3 seconds, after which the goose could land in the start nest again;
        // then no more taps: the goose falls onto the rocks of level 3
        d.fly(3.5f, 0, 0);
        for (int i = 0; i < 50 && g.gameState == GameState.INGAME_PLAYING; i++) {
            d.run(0.1f);
        }
        // The loop above gives the fall at most 5 s.
        assertEquals(GameState.DEATH, g.gameState);
        assertEquals(3, save(d).getLvlRanking());
        assertEquals("the death is uploaded", uploads + 1, save(d).getUploadRunner());
        d.run(1.5f);
        assertEquals(GameState.INIT, g.gameState);
        assertEquals(0, g.playerGoose.posX, 0);
        assertEquals(3, g.activeLevel.levelIndex);
        assertEquals(3, save(d).getLvl());
        d.tap(1500, 300);
        d.run(0.3f);
        assertEquals("the goose starts again from the start nest", GameState.INGAME_PLAYING, g.gameState);
    }

    @Test
    public void theSameLevelIndexAlwaysGivesTheSameLevel() throws Exception {
        Driver d = Driver.startAt(3, 3);
        GameScreen g = d.game;
        LevelGenerator two = g.previousLevel, three = g.activeLevel, four = g.nextLevel;
        // The checksums stand for the generated content, so equal sums below mean the same level
        // was built.
        long[] sums = {two.checksum64, three.checksum64, four.checksum64};
        float[] twoFlaps = two.flapTimes.toArray(), fourFlaps = four.flapTimes.toArray();
        assertNotEquals(sums[0], sums[1]);
        assertNotEquals(sums[1], sums[2]);
        // level 4 again, in the other slot and after other levels drew from the random streams
        g.levelFlow.placeLevel(4, two, false, false);
        g.levelFlow.placeLevel(2, four, false, false);
        // Generation finishes over frames, so both slots must report ready before their content is
        // compared.
        for (int i = 0; i < 100 && !(two.ready && four.ready); i++) {
            d.run(0.1f);
        }
        assertEquals(4, two.levelIndex);
        assertEquals(sums[2], two.checksum64);
        assertArrayEquals(fourFlaps, two.flapTimes.toArray(), 0);
        assertEquals(sums[0], four.checksum64);
        assertArrayEquals(twoFlaps, four.flapTimes.toArray(), 0);
    }

    private static SaveManager save(Driver d) {
        return d.game.stageController.menuView;
    }
}
