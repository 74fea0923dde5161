package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.GameScreen;

/** Find match / practice, the versus match and its result screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersusMatchTest {

    @Test
    public void aFoundMatchIsPlayedToItsResultAndALaterPlayerBeatsItsReplay() throws Exception {
        Driver d = openLobby();
        // The server knows the player's geese from the uploaded save.
        d.game.stageController.menuView.writeSave(false, true, false);
        d.answered();
        int geese = d.game.stageController.menuView.getLives();
        tapText(d, "[Find Match]");
        until(d, () -> d.show().contains("Finding match"), "the search popup");
        d.answered();
        until(d, () -> d.show().contains("Match found!"), "a found match");
        until(d, () -> d.show().contains("Match starting in"), "the start countdown");
        assertEquals(GameScreen.GameMode.VERSUS, d.game.mode);
        // The first real match on the stand-in (it lives as long as the JVM) has no opponent: a draw.
        // Each crash costs one of the map's 3 lives.
        for (int lives = 3; lives > 0; lives--) {
            assertEquals(lives, d.game.versusMatch.livesStart);
            fly(d, 1);
        }
        assertEquals(0, d.game.versusMatch.livesStart);
        String shown = result(d, "Draw!");
        assertTrue(shown, shown.contains("Your ELO:") && shown.contains("  1000 at "));
        assertEquals(geese, d.game.stageController.menuView.getLives());
        leave(d);

        // A second player on the same map meets the first one's replay in a lane and flies further.
        d.game.stageController.menuView.getSaveState().setPk(java.util.UUID.randomUUID().toString());
        d.game.stageController.menuView.writeSave(false, true, false);
        tapText(d, "Versus");
        d.answered();
        d.run(1);
        tapText(d, "[Find Match]");
        until(d, () -> d.show().contains("Match starting in"), "the start countdown");
        shown = d.show();
        assertTrue(shown, shown.contains("Goose") && shown.contains("ELO: 1000"));
        // It flies over two end nests: the match's levels come in order, each worth 20 meters.
        until(d, () -> d.game.gameState == GameScreen.GameState.INIT && d.game.versusMatch.isTimeUp(), "the start");
        d.tap(1400, 540);
        for (int level = 2; level <= 3; level++) {
            d.fly(15, 300, 620);
            assertArrayEquals(new int[] {level - 1, level, level + 1},
                    new int[] {d.game.previousLevel.levelIndex, d.game.activeLevel.levelIndex, d.game.nextLevel.levelIndex});
        }
        until(d, () -> d.game.versusMatch.livesStart < 3, "the crash");
        for (int lives = 2; lives > 0; lives--) {
            fly(d, 1);
        }
        int meters = d.game.versusMatch.meters;
        assertTrue("meters " + meters, meters >= 40);
        shown = result(d, "You won!");
        assertTrue(shown, shown.contains(meters + " Meters"));
        assertTrue(geese < d.game.stageController.menuView.getLives());

        // The versus ranking lists both players with their 1v3 win rates.
        leave(d);
        tapText(d, "Versus");
        d.answered();
        d.run(1);
        tapText(d, "[Versus Ranking]");
        d.answered();
        d.run(1);
        shown = d.show();
        assertTrue(shown, shown.contains("100%"));
        assertTrue(shown, shown.contains("\n  0% at "));
    }

    @Test
    public void practiceStartsALocalMatchThatTheServerOnlyRecords() throws Exception {
        Driver d = openLobby();
        tapText(d, "[Practice]");
        d.run(0.3f);
        int sent = d.game.requestSender.completedRequests + d.game.requestSender.pendingRequests;
        int[] start = at(d, "[Practice]", 1);
        d.tap(start[0], start[1]);
        until(d, () -> d.game.mode == GameScreen.GameMode.VERSUS && d.game.gameState == GameScreen.GameState.INIT,
                "the practice match");
        assertEquals(-1, d.game.versusMatch.matchResponse.getMatch_mode());
        for (int lives = 3; lives > 0; lives--) {
            fly(d, 1);
        }
        result(d, "Nice practice!");
        // No find_match and no finish_match: only the replay went out.
        assertEquals(sent + 1, d.game.requestSender.completedRequests + d.game.requestSender.pendingRequests);
    }

    @Test
    public void aSearchTheServerDoesNotAnswerFailsBackToTheNest() throws Exception {
        Driver d = openLobby();
        String url = System.getProperty("goose.server");
        try {
            System.setProperty("goose.server", "http://127.0.0.1:9");
            d.game.requestSender.selectServer();
            tapText(d, "[Find Match]");
            until(d, () -> d.show().contains("Failed!"), "the failed search");
            until(d, () -> d.game.gameState == GameScreen.GameState.INIT, "the way back");
            d.run(3);
            assertEquals(GameScreen.GameMode.LEVEL, d.game.mode);
            assertEquals(GameScreen.GameState.INIT, d.game.gameState);
            assertTrue(d.show().contains("Level 11"));
        } finally {
            System.setProperty("goose.server", url);
        }
    }

    /** Once the match has started, flies one life: taps (twice, for a longer flight) and waits for the crash. */
    private static void fly(Driver d, int taps) throws InterruptedException {
        until(d, () -> d.game.gameState == GameScreen.GameState.INIT && d.game.versusMatch.isTimeUp(), "the start");
        int lives = d.game.versusMatch.livesStart;
        for (int i = 0; i < taps; i++) {
            d.tap(1400, 540).run(0.15f);
        }
        until(d, () -> d.game.versusMatch.livesStart < lives, "the crash");
    }

    /** Waits for the submit_replay and finish_match answers and the result screen's text. */
    private static String result(Driver d, String text) throws InterruptedException {
        until(d, () -> d.show().contains(text), text);
        d.run(1.5f);
        return d.show();
    }

    /** Leaves the result screen for the nest. */
    private static void leave(Driver d) throws InterruptedException {
        tapText(d, "[Leave Match]");
        until(d, () -> d.game.mode == GameScreen.GameMode.LEVEL && d.show().contains("Level 11"), "the nest");
        d.run(0.5f);
    }

    /** Runs frames, letting other threads work too, until the condition holds. */
    private static void until(Driver d, java.util.function.BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(1);
            d.run(0.05f);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Starts on level 11, where the nest shows the "Versus" sign, and opens the lobby with the server's answer. */
    private static Driver openLobby() throws Exception {
        Driver d = Driver.startAt(11, 11).run(0.5f);
        tapText(d, "Versus");
        d.answered();
        return d.run(1);
    }

    private static void tapText(Driver d, String text) {
        int[] p = at(d, text, 0);
        d.tap(p[0], p[1]);
    }

    /** The screen position of the index-th visible occurrence of a text. */
    private static int[] at(Driver d, String text, int index) {
        String shown = d.show();
        for (String line : shown.split("\n")) {
            int cut = line.lastIndexOf(" at ");
            if (cut > 2 && line.substring(2, cut).equals(text)) {
                String[] xy = line.substring(cut + 4).split(",");
                int x = Integer.parseInt(xy[0].trim());
                int y = Integer.parseInt(xy[1].trim());
                if (x >= 0 && x <= 1920 && y >= 0 && y <= 1080 && index-- == 0) {
                    return new int[] {x, y};
                }
            }
        }
        throw new AssertionError(text + " not shown in\n" + shown);
    }
}
