package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import app.screen.LevelScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** The launcher's haptics: each button ticks the phone's vibrator, unless the save's vibration switch is off. */
@RunWith(RobolectricTestRunner.class)
public class VibrationTest {

    @Test
    public void buttonsTickTheVibratorUnlessTheMenuSwitchedVibrationOff() throws Exception {
        Driver driver = startAt(11);
        Vibrator vibrator = driver.activity.getSystemService(Vibrator.class);
        ShadowVibrator shadow = shadowOf(vibrator);

        driver.tap(741, 1012).run(1);
        assertEquals(15, shadow.getMilliseconds());

        // Switching vibration off asks for the switch's tick too, which the save now refuses.
        ShadowVibrator.reset();
        driver.tap(1525, 641);
        assertFalse(driver.game.stageController.menuView.isVibrationOn());
        assertEquals(0, shadow.getMilliseconds());

        driver.tap(1525, 641);
        assertTrue(driver.game.stageController.menuView.isVibrationOn());
        assertEquals(15, shadow.getMilliseconds());
    }

    /** Starts on a save at the given level; the assets load on threads of their own, so real time passes too. */
    private static Driver startAt(int level) throws Exception {
        Driver first = reach(Driver.start());
        first.game.stageController.menuView.setLvl(level);
        first.game.stageController.menuView.setLvlBest(level);
        first.game.stageController.menuView.writeSave(true, false, false);
        first.stop();
        return reach(Driver.start());
    }

    private static Driver reach(Driver driver) throws InterruptedException {
        for (int i = 0; i < 600 && !(driver.game.getScreen() instanceof LevelScreen); i++) {
            driver.run(0.1f);
            Thread.sleep(10);
        }
        return driver;
    }
}
