/*
 * Checks the local save across launches: a fresh start's defaults, the save the launcher writes to
 * the preferences when the driver stops, and that a later start reads it back, both unchanged and
 * after the test edits the stored JSON itself. Each test stops one driver and starts another, so
 * the second start sees only what the first left in the preferences.
 */
package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.game.SaveManager;
import app.screen.LevelScreen;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.renneno.tap.tap.goose.premium.json.JSaveState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local save in the preferences "goose_data_premium" under "ss" (Base64 of the save's JSON). */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @Test
    public void aNewSaveHasItsDefaultsAndIsKeptWhenThePlayerLeaves() throws Exception {
        Driver first = Driver.start().runUntil(LevelScreen.class, 60);
        SaveManager save = first.game.stageController.menuView;
        assertEquals(0, first.game.activeLevel.levelIndex);
        assertEquals("Goose", save.getName());
        assertEquals(10, save.getLives());
        assertEquals(0, save.getLvl());
        assertEquals("-", save.getRecoveryCode());
        assertEquals(12, save.getVersion());
        assertEquals(-1, save.getLevelOolFirst());
        assertEquals(3, save.getSaveState().getGot_install_data());
        assertEquals("android", save.getSaveState().getDevice_os());
        assertTrue(save.isAudioOn() && save.isSfxOn() && save.isVibrationOn());
        assertNotNull(save.getPk());
        assertNotEquals(save.getPk(), save.getSaveState().getPk_auth());
        // Before the player leaves nothing has been written under "ss", so the read falls back to
        // "none".
        assertEquals("none", prefs(first).getString("ss", "none"));

        // The player gets on to level 3, then leaves: the launcher keeps the save on the device.
        save.setLvl(3);
        save.setLvlBest(3);
        String pk = save.getPk();
        first.stop();
        // The stopped driver's activity still reaches the same preferences; the entry is Base64
        // text whose decoded form is the save's JSON.
        JSaveState stored = json().fromJson(JSaveState.class, Base64Coder.decodeString(prefs(first).getString("ss", "none")));
        assertEquals(pk, stored.getPk());
        assertEquals(3, stored.getLvl());

        Driver again = Driver.start().runUntil(LevelScreen.class, 60);
        save = again.game.stageController.menuView;
        // The same pk shows the second start read the stored save instead of making a new one.
        assertEquals(pk, save.getPk());
        assertTrue(again.show().contains("Level 3"));
        assertFalse("a save the game wrote passes the hash check", save.isLoaded());
    }

    @Test
    public void aSaveEditedOutsideTheGameIsFlaggedYetLoads() throws Exception {
        Driver driver = Driver.startAt(11, 11);
        assertEquals(0, driver.game.stageController.menuView.getIsLeekVal());
        driver.stop();

        Json json = json();
        JSaveState edited = json.fromJson(JSaveState.class, Base64Coder.decodeString(prefs(driver).getString("ss", "none")));
        edited.setLvl(14);
        // commit writes the edit before the next start reads it; fields JSaveState does not
        // declare are lost here, since json() skips them on reading.
        prefs(driver).edit().putString("ss", Base64Coder.encodeString(json.toJson(edited, JSaveState.class))).commit();

        driver = Driver.start().runUntil(LevelScreen.class, 60);
        assertEquals(14, driver.game.activeLevel.levelIndex);
        assertTrue(driver.show().contains("Level 14"));
        // The game's own save left this value at 0; the outside edit makes it 70.
        assertEquals("the hash check's code", 70, driver.game.stageController.menuView.getIsLeekVal());
    }

    private static SharedPreferences prefs(Driver driver) {
        return driver.activity.getSharedPreferences("goose_data_premium", 0);
    }

    /**
     * Ignoring unknown fields lets the parse succeed even if the stored save holds fields
     * JSaveState lacks.
     */
    private static Json json() {
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        json.setIgnoreUnknownFields(true);
        return json;
    }
}
