package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.GameScreen;
import app.game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Wallet spends the save's geese only while the economy is on, and this
 * build has it off, so neither a death nor a versus buy-in costs a goose.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void neitherADeathNorAVersusBuyInSpendsAGoose() throws Exception {
        Driver driver = Driver.startAt(11, 11).run(0.5f);
        SaveManager save = driver.game.stageController.menuView;
        assertEquals(10, save.getLives());

        driver.tap(1400, 600);
        for (int i = 0; i < 50 && driver.game.gameState != GameScreen.GameState.DEATH; i++) {
            driver.run(0.05f);
        }
        assertEquals(GameScreen.GameState.DEATH, driver.game.gameState);
        assertEquals(10, save.getLives());

        // Back in the nest: the Versus sign, the first map and Find Match.
        for (int i = 0; i < 100 && driver.game.gameState != GameScreen.GameState.INIT; i++) {
            driver.run(0.1f);
        }
        driver.tap(1086, 961);
        // The lobby shows the maps once the server's answer is in.
        for (int i = 0; i < 100 && (i < 5 || driver.game.requestSender.pendingRequests > 0); i++) {
            driver.run(0.1f);
            Thread.sleep(20);
        }
        driver.run(1);
        String shown = driver.show();
        assertTrue(shown, shown.contains("Free at"));
        driver.tap(796, 345).run(0.5f);
        driver.tap(1720, 1004).run(0.5f);
        assertEquals(GameScreen.GameState.TRANSITION_MODE, driver.game.gameState);
        assertEquals(10, save.getLives());
    }
}
