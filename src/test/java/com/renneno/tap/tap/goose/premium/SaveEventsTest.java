package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;

import app.game.GameScreen;
import app.game.SaveManager;
import app.game.TutorialOverlay;
import app.screen.LevelScreen;

import com.badlogic.gdx.utils.Array;
import com.renneno.tap.tap.goose.premium.json.JEvent;
import com.renneno.tap.tap.goose.premium.json.JSaveState;
import com.renneno.tap.tap.goose.premium.json.communication.JRecoverSaveRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the player did (levels finished, deaths) is kept in the save's events and goes to the server with upload_save. */
@RunWith(RobolectricTestRunner.class)
public class SaveEventsTest {

    @Test
    public void aFinishedLevelAndADeathAreKeptInTheSaveAndUploaded() throws Exception {
        Driver driver = Driver.start().runUntil(LevelScreen.class, 60);
        SaveManager save = driver.game.stageController.menuView;

        // The tutorial: one tap once the goose may fly to the nest, and the level is finished.
        until(driver, () -> driver.game.tutorialOverlay.stage == TutorialOverlay.TutorialStage.FLY_TO_NEST);
        driver.tap(960, 600);
        until(driver, () -> driver.game.gameState == GameScreen.GameState.INIT && save.getLvl() == 1);
        // Level 1: one flap, then the goose falls into the first obstacle and walks back to the nest.
        driver.tap(1400, 600);
        until(driver, () -> driver.game.gameState == GameScreen.GameState.INIT);
        assertEquals("finished_level 0, death 1", describe(save.getEvents()));

        for (int i = 0; i < 100 && driver.game.requestSender.pendingRequests > 0; i++) {
            driver.run(0.05f);
            Thread.sleep(20);
        }
        assertEquals(0, driver.game.requestSender.pendingRequests);
        // The answer, which brings the recovery code, is dispatched on the next frame.
        driver.run(0.05f);
        assertEquals("finished_level 0, death 1", describe(onServer(driver, save).getEvents()));
    }

    private static String describe(Array<JEvent> events) {
        StringBuilder out = new StringBuilder();
        for (JEvent event : events) {
            out.append(out.length() > 0 ? ", " : "").append(event.getType()).append(' ').append(event.getPayload());
        }
        return out.toString();
    }

    /** The save the server keeps for this player, as recover_save hands it out to the player's recovery code. */
    private static JSaveState onServer(Driver driver, SaveManager save) throws Exception {
        JRecoverSaveRequest request = new JRecoverSaveRequest();
        request.setPk(save.getPk());
        request.setRecovery_code(save.getRecoveryCode());
        request.setVersion(12);
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("goose.server") + "/recover_save").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(driver.game.stageController.config.toJson(request, JRecoverSaveRequest.class).getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return driver.game.stageController.config.fromJson(JSaveState.class, body);
    }

    /** Runs frames, at most 30 s of the game's clock, until the condition holds. */
    private static void until(Driver driver, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            driver.run(0.1f);
        }
    }
}
