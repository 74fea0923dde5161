package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The geese shop and the reward popup its ad button opens. Nothing in play opens the shop in this build (the
 * economy is off, so the geese never run out), so the tests open it with the call its callers make.
 */
@RunWith(RobolectricTestRunner.class)
public class GeeseShopTest {

    /** Starts on a saved level 11 (as Driver.startAt) and opens the geese shop as game over or Versus would. */
    private static Driver openShop(boolean notEnoughGeese) throws Exception {
        Driver driver = Driver.startAt(11, 11).run(0.5f);
        driver.game.geeseShopPopup.open(notEnoughGeese);
        return driver.run(0.8f);
    }

    /** The screen position Driver.show() gives for a text. */
    private static float[] at(String shown, String text) {
        int i = shown.indexOf(text + " at ");
        assertTrue(text + " in\n" + shown, i >= 0);
        String[] xy = shown.substring(i + text.length() + 4).split("\\s")[0].split(",");
        return new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
    }

    @Test
    public void outOfGeeseTheShopOffersFreeAndAnAdButNoPurchaseAndTheXClosesIt() throws Exception {
        Driver driver = openShop(false);
        String shown = driver.show();
        assertTrue(shown, shown.contains("You are out of geese!"));
        assertTrue(shown, shown.contains("[Free]"));
        // The ad stand-in has no ad ready: the short ad is offered instead of "Watch Ad".
        assertTrue(shown, shown.contains("[Short Ad]"));
        // The store stand-in knows no price: the purchase reads "-" and takes no taps.
        float[] buy = at(shown, "[-]");
        assertFalse(shown, shown.contains("Buy"));
        driver.tap(buy[0], buy[1]).run(0.5f);
        assertEquals(1, driver.game.screenStack.size);
        // The first time geese run out, the level it happened on is kept.
        assertEquals(11, driver.game.stageController.menuView.getLevelOolFirst());

        shown = driver.tap(1644, 148).run(0.8f).show();
        assertFalse(shown, shown.contains("You are out of geese!"));
        assertEquals(0, driver.game.screenStack.size);
        assertEquals(GameScreen.GameState.INIT, driver.game.gameState);
    }

    @Test
    public void withNotEnoughGeeseTheShopShowsOnlyThePurchase() throws Exception {
        Driver driver = openShop(true);
        String shown = driver.show();
        assertTrue(shown, shown.contains("Not enough geese!"));
        float[] buy = at(shown, "[-]");
        assertTrue(shown, buy[0] > 0 && buy[0] < 1920);
        // The free and ad offers stay off the screen.
        assertTrue(shown, at(shown, "[Free]")[0] < 0);
        assertTrue(shown, at(shown, "[Short Ad]")[0] > 1920);
    }

    @Test
    public void theAdOfferGrantsGeeseInTheRewardPopupAndFreeLeavesTheShop() throws Exception {
        Driver driver = openShop(false);
        float[] ad = at(driver.show(), "[Short Ad]");
        String shown = driver.tap(ad[0], ad[1]).run(0.8f).show();
        assertTrue(shown, shown.contains("You got 5 geese!"));
        assertEquals(2, driver.game.screenStack.size);

        float[] ok = at(shown, "[OK]");
        shown = driver.tap(ok[0], ok[1]).run(0.8f).show();
        assertFalse(shown, shown.contains("You got 5 geese!"));
        assertTrue(shown, shown.contains("You are out of geese!"));

        float[] free = at(shown, "[Free]");
        shown = driver.tap(free[0], free[1]).run(0.8f).show();
        assertFalse(shown, shown.contains("You are out of geese!"));
        assertEquals(0, driver.game.screenStack.size);
    }
}
