package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** The launcher's haptics: each button ticks the phone's vibrator, unless the save's vibration switch is off. */
@RunWith(RobolectricTestRunner.class)
public class VibrationTest {

    @Test
    public void buttonsTickTheVibratorUnlessTheMenuSwitchedVibrationOff() throws Exception {
        Driver driver = Driver.startAt(11, 11).run(0.5f);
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
}
