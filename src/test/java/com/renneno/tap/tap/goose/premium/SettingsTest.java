package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings panel the menu opens: its switches, the recovery code and its copy, and the account buttons. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Starts on a saved level 11, where the upload as the level view comes up brings the recovery code, and opens the menu and in it Settings. */
    private static Driver openSettings() throws Exception {
        return Driver.startAt(11, 11).answered().run(0.5f).tap(741, 1012).run(0.8f).tap(1150, 560).run(0.8f);
    }

    /** Holds a finger on the screen for the given real time: the long-press timer runs on its own thread. */
    private static void hold(Driver driver, float x, float y, long millis) throws InterruptedException {
        View view = driver.activity.findViewById(android.R.id.content);
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            driver.run(0.016f);
            Thread.sleep(10);
        }
        event.setAction(MotionEvent.ACTION_UP);
        view.dispatchTouchEvent(event);
        event.recycle();
        driver.run(0.05f);
    }

    @Test
    public void aLongPressOnTheRecoveryCodeCopiesItToTheClipboard() throws Exception {
        Driver driver = openSettings();
        String code = driver.game.stageController.menuView.getRecoveryCode();
        assertEquals(8, code.length());
        assertFalse(driver.show().contains("Copied to clipboard..."));

        hold(driver, 580, 573, 800);
        ClipboardManager clipboard = (ClipboardManager) driver.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String shown = driver.show();
        assertTrue(shown, shown.contains("Copied to clipboard..."));
    }

    @Test
    public void theSettingsSwitchesFlipTheSavedFlagsByTapAndByDrag() throws Exception {
        Driver driver = openSettings();
        SaveManager save = driver.game.stageController.menuView;
        boolean audio = save.isAudioOn(), sfx = save.isSfxOn(), vibration = save.isVibrationOn();

        driver.tap(540, 319);
        assertNotEquals(audio, save.isAudioOn());
        driver.tap(1540, 319);
        assertNotEquals(vibration, save.isVibrationOn());
        // Dragging the SFX knob across to its other side flips it once (on is left, off right).
        if (sfx) {
            driver.drag(986, 319, 1066, 319);
        } else {
            driver.drag(1066, 319, 986, 319);
        }
        assertNotEquals(sfx, save.isSfxOn());
        assertEquals(audio, !save.isAudioOn());
    }

    @Test
    public void recoverWithoutACodeFailsAndDeleteAccountAsksFirst() throws Exception {
        Driver driver = openSettings();
        String shown = driver.tap(1360, 686).run(0.1f).show();
        assertTrue(shown, shown.contains("Failed..."));

        shown = driver.tap(361, 103).run(0.8f).show();
        assertTrue(shown, shown.contains("Delete your player account"));
        assertTrue(driver.game.deleteAccountPopup.shown);
    }
}
