package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The back key: it closes the topmost popup; with none open in the level view it pauses instead of leaving. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    /** Starts on a saved level 11, as Driver.startAt does. */
    private static Driver startAtLevel11() throws Exception {
        return Driver.startAt(11, 11).run(0.5f);
    }

    @Test
    public void backClosesTheTopmostPopupFirst() throws Exception {
        Driver driver = startAtLevel11();
        // The menu, and over it Settings.
        driver.tap(741, 1012).run(0.8f).tap(1150, 560).run(0.8f);
        assertEquals(2, driver.game.screenStack.size);

        String shown = driver.back().run(0.8f).show();
        assertFalse(shown, shown.contains("Recover Account"));
        assertTrue(shown, shown.contains("Quit Game"));
        assertSame(driver.game.mainMenuScreen, driver.game.screenStack.peek());

        shown = driver.back().run(0.8f).show();
        assertFalse(shown, shown.contains("Quit Game"));
        assertEquals(0, driver.game.screenStack.size);
        assertFalse(driver.activity.isFinishing());
    }

    @Test
    public void backWhileTheRecoveryCodeIsTypedOnlyLowersTheSettingsPanel() throws Exception {
        Driver driver = startAtLevel11();
        driver.tap(741, 1012).run(0.8f).tap(1150, 560).run(0.8f);
        float down = at(driver.show(), "Recover Account")[1];
        // Touching the code field lifts the panel above the on-screen keyboard.
        driver.tap(1360, 573).run(0.5f);
        assertTrue(at(driver.show(), "Recover Account")[1] < down - 300);

        String shown = driver.back().run(0.5f).show();
        assertEquals(down, at(shown, "Recover Account")[1], 1);
        assertEquals(2, driver.game.screenStack.size);
        assertSame(driver.game.settingsScreen, driver.game.screenStack.peek());
    }

    /** The screen position Driver.show() gives for a text. */
    private static float[] at(String shown, String text) {
        int i = shown.indexOf(text + " at ");
        assertTrue(text + " in\n" + shown, i >= 0);
        String[] xy = shown.substring(i + text.length() + 4).split("\\s")[0].split(",");
        return new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
    }

    @Test
    public void backWithNothingOpenPausesTheLevelViewInsteadOfLeaving() throws Exception {
        Driver driver = startAtLevel11();
        // Fireworks in the air, as after a finished level: the pause clears them.
        driver.game.effectManager.obtainFirework().launch(0, -100, 90, 1.35f, 2.25f);
        driver.run(0.05f);
        assertEquals(1, driver.game.effectManager.fireworks.size);

        driver.back();
        assertEquals(0, driver.game.effectManager.fireworks.size);
        assertFalse(driver.activity.isFinishing());
        assertEquals(GameScreen.GameState.INIT, driver.game.gameState);
        assertEquals(0, driver.game.screenStack.size);
    }
}
