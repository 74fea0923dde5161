package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The privacy choices the menu opens: the answer is kept in the save's gdpr_consent. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /** Starts on a saved level 11 (as Driver.startAt), opens the menu and in it Privacy Choices. */
    private static Driver openPrivacyChoices() throws Exception {
        return Driver.startAt(11, 11).run(0.5f).tap(741, 1012).run(0.8f).tap(962, 939).run(0.8f);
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
