/*
 * Starts on a save at level 11 and checks that the launcher reaches the level view with the game
 * atlas loaded, the game waiting in INIT, and the four start-nest signs drawn.
 */
package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.screen.LevelScreen;
import app.game.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherLoadsTheAssetsAndShowsTheStartNest() throws Exception {
        Driver driver = Driver.startAt(11, 11);
        assertTrue(driver.game.getScreen() instanceof LevelScreen);
        assertTrue(driver.game.assetManager.isLoaded("textures/textures_game.atlas"));
        String shown = driver.show();
        System.out.println(shown);
        assertEquals(GameScreen.GameState.INIT, driver.game.gameState);
        // Each failure message carries the whole printed screen text.
        for (String sign : new String[] {"Level 11", "World Rank", "Menu", "Versus"}) {
            assertTrue(sign + " in\n" + shown, shown.contains(sign));
        }
    }
}
