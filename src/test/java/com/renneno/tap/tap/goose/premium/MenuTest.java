package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.game.GameScreen;
import app.game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-game menu the nest's "Menu" sign opens: its buttons, switches and close X, and the no-ads offer it hides. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Starts on a saved level 11 (as Driver.startAt) and opens the menu with the nest's Menu sign. */
    private static Driver openMenu() throws Exception {
        return Driver.startAt(11, 11).run(0.5f).tap(741, 1012).run(0.8f);
    }

    @Test
    public void theMenuSignOpensTheMenuWithoutANoAdsOfferAndTheXClosesIt() throws Exception {
        Driver driver = openMenu();
        String shown = driver.show();
        for (String text : new String[] {"Quit Game", "Settings", "About", "Privacy Choices", "Music: ", "SFX: ", "Vibration: "}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }
        // The premium build shows no ads and the store stand-in is unavailable: no offer to buy them away.
        assertFalse(shown, shown.contains("Don't like ads?"));
        assertEquals(1, driver.game.screenStack.size);
        // While the menu is open, a tap on the sky does not reach the level: the goose keeps waiting.
        driver.tap(1700, 300);
        assertEquals(GameScreen.GameState.INIT, driver.game.gameState);

        shown = driver.tap(1454, 343).run(0.8f).show();
        assertFalse(shown, shown.contains("Quit Game"));
        assertEquals(0, driver.game.screenStack.size);
        assertEquals(GameScreen.GameState.INIT, driver.game.gameState);
        // Closed, the same tap starts the level again.
        driver.tap(1700, 300);
        assertEquals(GameScreen.GameState.INGAME_PLAYING, driver.game.gameState);
    }

    @Test
    public void theMenuSwitchesFlipTheSavedFlagsByTapAndByDrag() throws Exception {
        Driver driver = openMenu();
        SaveManager save = driver.game.stageController.menuView;
        boolean audio = save.isAudioOn(), sfx = save.isSfxOn(), vibration = save.isVibrationOn();

        driver.tap(525, 641);
        assertNotEquals(audio, save.isAudioOn());
        driver.tap(1525, 641);
        assertNotEquals(vibration, save.isVibrationOn());
        // Dragging the SFX knob across to its other side flips it once (on is left, off right).
        if (sfx) {
            driver.drag(972, 641, 1052, 641);
        } else {
            driver.drag(1052, 641, 972, 641);
        }
        assertNotEquals(sfx, save.isSfxOn());
        assertEquals(audio, !save.isAudioOn());
    }

    @Test
    public void quitGameClosesTheApp() throws Exception {
        Driver driver = openMenu();
        assertFalse(driver.activity.isFinishing());
        driver.tap(960, 465);
        assertTrue(driver.activity.isFinishing());
    }
}
