package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The About popup the menu opens: its buttons hand their addresses to the system, its X closes it. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** Starts on a saved level 11 (as Driver.startAt), opens the menu and in it About. */
    private static Driver openAbout() throws Exception {
        return Driver.startAt(11, 11).run(0.5f).tap(741, 1012).run(0.8f).tap(958, 834).run(0.8f);
    }

    /** The screen position Driver.show() gives for a text. */
    private static float[] at(String shown, String text) {
        int i = shown.indexOf(text + " at ");
        assertTrue(text + " in\n" + shown, i >= 0);
        String[] xy = shown.substring(i + text.length() + 4).split("\\s")[0].split(",");
        return new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
    }

    @Test
    public void theAboutButtonsOpenTheirAddressesAndTheXClosesIt() throws Exception {
        Driver driver = openAbout();
        String shown = driver.show();
        assertTrue(shown, shown.contains("[Website]") && shown.contains("Credits"));
        ShadowActivity activity = shadowOf(driver.activity);
        String[][] buttons = {{"Website", "https://studio.example"}, {"Contact us", "mailto:contact@studio.example"},
                {"Terms of Service", "https://studio.example/termsofservice"},
                {"Privacy Policy", "https://studio.example/privacypolicy"}};
        for (String[] button : buttons) {
            float[] at = at(driver.show(), "[" + button[0] + "]");
            for (int i = 0; at[1] > 850 && i < 10; i++) {
                // Below the credits' visible part: scroll it up a little, as a player drags it.
                driver.drag(960, 700, 960, 660).run(1);
                at = at(driver.show(), "[" + button[0] + "]");
            }
            driver.tap(at[0], at[1]);
            Intent intent = activity.getNextStartedActivity();
            assertEquals(button[0], Intent.ACTION_VIEW, intent.getAction());
            assertEquals(button[1], intent.getDataString());
        }

        shown = driver.tap(1432, 162).run(0.8f).show();
        assertFalse(shown, shown.contains("[Website]"));
        assertEquals(1, driver.game.screenStack.size);
        assertTrue(shown, shown.contains("Quit Game"));
    }
}
