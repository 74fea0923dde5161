/*
 * Drives the leaderboard screen with Driver taps and keystrokes and checks its rows against the
 * game's save and the server's answers. Texts and their screen positions come from Driver.show(),
 * whose lines read "  text at x,y"; position parses them, while label walks the stage itself to
 * reach the Label actor and its colour. Each step that sends a request is followed by answered()
 * and a short run, so the reply has been handled before anything is read. The name test makes a
 * name clash by posting another player's save straight to the server.
 */
package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.SaveManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Base64Coder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The world leaderboard (the nest's "World Rank" sign) and the name change in it. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    @Test
    public void worldRankListsTheRanksWithTheOwnRow() throws Exception {
        Driver driver = Driver.startAt(11, 11).answered();
        SaveManager save = driver.game.stageController.menuView;
        // Another player, whose save the server never got.
        save.getSaveState().setPk(UUID.randomUUID().toString());
        save.setName("Newcomer");
        tapText(driver, "World Rank");
        driver.answered().run(0.55f);
        String shown = driver.show();
        // Each header is matched together with " at", which show() writes right after a text, so
        // the match must come from the header's own line.
        assertTrue(shown, shown.contains("Rank at") && shown.contains("Name at") && shown.contains("Level at"));

        // "You": the server doesn't rank a player whose save it never got.
        switchSlider(driver);
        assertTrue(driver.show().contains("You are not ranked!"));

        // The save reaches the server with a level no one else reached: the nest counter and the top of "Best".
        save.setLvlRanking(9999);
        // answered() below then waits until this upload and whatever it triggers have their
        // answers; the extra 1.5 s of frames comes before the nest counter is read.
        save.writeSave(false, true, false);
        driver.answered().run(0.55f);
        driver.run(1.5f);
        assertTrue(driver.show().contains("#1 at"));
        switchSlider(driver);
        Label level = label(driver, "9999");
        // The player's own row is marked by this colour on both its level and its name label.
        assertEquals(Color.valueOf("A52D15"), level.getColor());
        assertEquals(Color.valueOf("A52D15"), label(driver, "Newcomer").getColor());
        float y = position(driver, "9999").y;
        // show() rounds positions with %.0f, and y was parsed from whole digits, so (int) y gives
        // the same text; with the level at y 540 the pattern is "^  1 at \d+,540$", a rank 1 on
        // the same screen row.
        assertTrue(driver.show(), Pattern.compile("(?m)^  1 at \\d+," + (int) y + "$").matcher(driver.show()).find());
    }

    @Test
    public void theNameFieldSendsANewNameAndShowsTheServersAnswer() throws Exception {
        Driver driver = Driver.startAt(11, 11);
        SaveManager save = driver.game.stageController.menuView;
        tapText(driver, "World Rank");
        driver.answered().run(0.55f);
        int sent = driver.game.requestSender.completedRequests;

        enterName(driver, "");
        assertTrue(driver.show().contains("Bad format."));
        // Nothing completed or waiting beyond the snapshot means the empty name was refused before
        // any request was sent.
        assertEquals(sent, driver.game.requestSender.completedRequests + driver.game.requestSender.pendingRequests);
        // The refused entry does not stay in the field: the saved name is put back.
        assertEquals("Goose", driver.game.leaderboardScreen.nameField.getText());
        driver.run(2.5f);

        // The random suffix keeps the name unused on a server that lives across tests.
        String taken = "Honk" + UUID.randomUUID().toString().substring(0, 6);
        // This has to come first, so the server already holds the name when the game's request
        // arrives.
        otherPlayerNamed(taken);
        enterName(driver, taken);
        driver.answered().run(0.55f);
        assertTrue(driver.show().contains("Name already used."));
        assertEquals("Goose", save.getName());
        driver.run(2.5f);

        // Six characters of this save's pk tie the name to this save.
        String name = "Gander" + save.getPk().substring(0, 6);
        enterName(driver, name);
        driver.answered().run(0.55f);
        assertEquals(name, save.getName());
        assertEquals(name, driver.game.leaderboardScreen.nameField.getText());
        // The list comes back as a page around the player (a rank and a level a row), not the own row alone.
        driver.answered().run(0.55f);
        // Counts lines that start with a number after show()'s two-space indent; the own row alone
        // gives two, its rank and its level.
        Matcher numbers = Pattern.compile("(?m)^  \\d+ at ").matcher(driver.show());
        int shown = 0;
        while (numbers.find()) {
            shown++;
        }
        assertTrue(driver.show(), shown > 2);
        // The save is stored Base64-encoded under "ss"; finding the decoded name pair shows the
        // new name was written to the device too.
        String stored = Base64Coder.decodeString(driver.activity.getSharedPreferences("goose_data_premium", 0).getString("ss", "none"));
        assertTrue(stored, stored.contains("\"name\":\"" + name + "\""));
    }

    /** Taps the name field, clears it, types the name and presses Enter. */
    private static void enterName(Driver driver, String name) {
        tapActor(driver, driver.game.leaderboardScreen.nameField);
        // Thirteen deletes clear any text of up to thirteen characters, longer than any name this
        // test types.
        for (int i = 0; i < 13; i++) {
            driver.key(KeyEvent.KEYCODE_DEL);
        }
        driver.type(name);
        driver.key(KeyEvent.KEYCODE_ENTER);
    }

    /** Another player, whose save (with this name) the server already has. */
    private static void otherPlayerNamed(String name) throws Exception {
        // Goes to the server at the address Driver put in goose.server, without the game.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("goose.server") + "/upload_save").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // A fresh pk makes this a different player from the game's save.
        connection.getOutputStream().write(("{\"save\":{\"pk\":\"" + UUID.randomUUID() + "\",\"name\":\"" + name + "\"},\"version\":12}")
                .getBytes(StandardCharsets.UTF_8));
        // The 200 confirms the server has the save before the game asks for the name.
        assertEquals(200, connection.getResponseCode());
    }

    /** Taps the You/Best slider (between its two labels) and waits for the ranking it asks for. */
    private static void switchSlider(Driver driver) throws InterruptedException {
        Vector2 you = position(driver, "You");
        Vector2 best = position(driver, "Best");
        // The midpoint of the two labels, at the height of "You", lands on the slider between
        // them.
        driver.tap((you.x + best.x) / 2, you.y);
        driver.answered().run(0.55f);
    }

    /** The visible label with this text. */
    private static Label label(Driver driver, String text) {
        Label found = find(driver.game.stage.getRoot(), text);
        assertTrue(text + " not shown", found != null);
        return found;
    }

    /**
     * Depth first; an invisible Group is skipped along with all its children, and the first
     * visible match is returned.
     */
    private static Label find(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor.isVisible() && actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
                return (Label) actor;
            }
            if (actor.isVisible() && actor instanceof Group) {
                Label found = find((Group) actor, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Where the shown text is on the screen. */
    private static Vector2 position(Driver driver, String text) {
        // The pattern is anchored to a whole line and the text is quoted, so "You" cannot match
        // inside "You are not ranked!".
        Matcher m = Pattern.compile("(?m)^  " + Pattern.quote(text) + " at (-?\\d+),(-?\\d+)$").matcher(driver.show());
        assertTrue(text + " not shown", m.find());
        return new Vector2(Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)));
    }

    private static void tapText(Driver driver, String text) {
        Vector2 at = position(driver, text);
        driver.tap(at.x, at.y);
    }

    private static void tapActor(Driver driver, Actor actor) {
        // The actor's centre is computed as Driver.texts does it, so the tap lands where show()
        // reports the actor.
        Vector2 at = driver.game.stage.stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        driver.tap(at.x, at.y);
    }
}
