package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.SaveManager;
import app.screen.LevelScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The privacy choices the menu opens: the answer is kept in the save's gdpr_consent. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /** Starts on a saved level 11 (as Driver.startAt), opens the menu and in it Privacy Choices. */
    private static Driver openPrivacyChoices() throws Exception {
        Driver first = levelView(Driver.start());
        first.game.stageController.menuView.setLvl(11);
        first.game.stageController.menuView.setLvlBest(11);
        first.game.stageController.menuView.writeSave(true, false, false);
        first.stop();
        return levelView(Driver.start()).run(0.5f).tap(741, 1012).run(0.8f).tap(962, 939).run(0.8f);
    }

    /** Runs frames until the level view shows; the assets load on threads of their own, in real time. */
    private static Driver levelView(Driver driver) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000;
                !(driver.game.getScreen() instanceof LevelScreen) && System.currentTimeMillis() < end; ) {
            driver.run(0.1f);
            Thread.sleep(2);
        }
        return driver;
    }

    @Test
    public void acceptingThePrivacyChoicesStoresTheConsentInTheSave() throws Exception {
        Driver driver = openPrivacyChoices();
        SaveManager save = driver.game.stageController.menuView;
        String shown = driver.show();
        assertTrue(shown, shown.contains("May we use your data"));
        assertFalse(save.isGdprConsent());

        shown = driver.tap(1130, 741).run(0.8f).show();
        assertTrue(save.isGdprConsent());
        assertTrue(save.isTrackingInfoShown());
        assertFalse(shown, shown.contains("May we use your data"));
        // The answer is written to the device: a fresh load of the stored save has it.
        save.loadFromPreferences();
        assertTrue(save.isGdprConsent());
        assertEquals(1, driver.game.screenStack.size);
    }
}
