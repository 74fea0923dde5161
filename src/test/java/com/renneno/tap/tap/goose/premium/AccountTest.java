package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.game.GameScreen;
import app.game.SaveManager;
import app.screen.LevelScreen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Base64Coder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Delete account and recover account (Settings), with the server's "deleted" and recovery code "-" answers. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void deletingTheAccountAsksForTheWordThenLogsOut() throws Exception {
        Driver driver = Driver.startAt(11, 11);
        String pk = driver.game.stageController.menuView.getPk();
        openSettings(driver);
        tapText(driver, "[Delete Account]");
        driver.run(0.6f);
        int sent = driver.game.requestSender.completedRequests;

        tapActor(driver, driver.game.deleteAccountPopup.confirmField);
        driver.type("delet");
        tapText(driver, "[Delete]");
        assertTrue(driver.show().contains("Failed..."));
        assertEquals(sent, driver.game.requestSender.completedRequests + driver.game.requestSender.pendingRequests);

        tapActor(driver, driver.game.deleteAccountPopup.confirmField);
        driver.type("delete");
        tapText(driver, "[Delete]");
        driver.answered();
        driver.run(0.6f);
        String shown = driver.show();
        assertTrue(shown, shown.contains("Your account has been deleted. Hope to see you again!"));
        assertTrue(driver.game.banned);
        assertEquals("none", prefs(driver).getString("ss", "none"));

        tapText(driver, "[Quit Game]");
        assertTrue(driver.activity.isFinishing());
        driver.stop();

        // Logged out: the next start is a new player on the tutorial.
        driver = Driver.start().runUntil(LevelScreen.class, 60);
        assertNotEquals(pk, driver.game.stageController.menuView.getPk());
        assertEquals(0, driver.game.activeLevel.levelIndex);
    }

    @Test
    public void aRecoveryCodeFromAnotherDeviceReplacesTheSaveAndLogsThatDeviceOut() throws Exception {
        // The level view uploads the save as it comes up; the answer brings the recovery code.
        Driver old = Driver.startAt(11, 11).answered();
        SaveManager save = old.game.stageController.menuView;
        String code = save.getRecoveryCode();
        String pk = save.getPk();
        old.stop();
        String oldDevice = prefs(old).getString("ss", "none");
        // Another device: its own new player, at level 5.
        prefs(old).edit().clear().commit();

        Driver driver = Driver.startAt(5, 5);
        assertNotEquals(pk, driver.game.stageController.menuView.getPk());
        openSettings(driver);
        tapActor(driver, driver.game.settingsScreen.codeInput);
        driver.type("nosuchcode");
        driver.run(0.3f);
        tapText(driver, "[Recover]");
        driver.answered();
        assertTrue(driver.show().contains("Failed..."));
        // The panel slides back down as the field loses its focus.
        driver.run(0.6f);
        tapActor(driver, driver.game.settingsScreen.codeInput);
        driver.type(code.toLowerCase());
        driver.run(0.3f);
        tapText(driver, "[Recover]");
        driver.answered();
        save = driver.game.stageController.menuView;
        assertEquals(pk, save.getPk());
        assertEquals(11, save.getLvl());
        String stored = Base64Coder.decodeString(prefs(driver).getString("ss", "none"));
        assertTrue(stored, stored.contains(pk));
        // The session loads anew on the recovered save: the nest at level 11 with its signs, the menu with
        // the code in Settings, and a tap starts the flight there.
        driver.runUntil(LevelScreen.class, 60).run(0.5f);
        String shown = driver.show();
        assertTrue(shown, shown.contains("  Level 11 at 9") && shown.contains("  Menu at ") && shown.contains("  Versus at "));
        assertFalse("no rank left from the session before", Pattern.compile("(?m)^  #\\d+ at ").matcher(shown).find());
        openSettings(driver);
        shown = driver.show();
        assertTrue(shown, shown.contains("  {" + code + "} at "));
        driver.back().back().run(0.6f).tap(960, 540);
        assertEquals(GameScreen.GameState.INGAME_PLAYING, driver.game.gameState);
        assertEquals(11, driver.game.activeLevel.levelIndex);
        driver.stop();

        // The first device starts again on its old save; its next upload is answered with recovery code "-".
        prefs(driver).edit().putString("ss", oldDevice).commit();
        old = Driver.start().runUntil(LevelScreen.class, 60);
        old.game.stageController.menuView.writeSave(false, true, false);
        old.answered();
        old.run(0.6f);
        shown = old.show();
        assertTrue(shown, shown.contains("Your account has been recovered on a new device. You will be logged out on this device."));
        assertTrue(old.game.banned);
        assertEquals("none", prefs(old).getString("ss", "none"));
    }

    /** The nest's Menu sign, then the menu's Settings button (left of its label: the switch row covers the label). */
    private static void openSettings(Driver driver) {
        tapText(driver, "Menu", 0);
        driver.run(0.6f);
        tapText(driver, "Settings", -200);
        driver.run(0.6f);
    }

    private static void tapText(Driver driver, String text) {
        tapText(driver, text, 0);
    }

    /** Taps the shown text, moved by dx screen pixels. */
    private static void tapText(Driver driver, String text, float dx) {
        Matcher m = Pattern.compile("(?m)^  " + Pattern.quote(text) + " at (-?\\d+),(-?\\d+)$").matcher(driver.show());
        assertTrue(text + " not shown", m.find());
        driver.tap(Float.parseFloat(m.group(1)) + dx, Float.parseFloat(m.group(2)));
    }

    private static void tapActor(Driver driver, Actor actor) {
        Vector2 at = driver.game.stage.stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        driver.tap(at.x, at.y);
    }

    private static SharedPreferences prefs(Driver driver) {
        return driver.activity.getSharedPreferences("goose_data_premium", 0);
    }
}
