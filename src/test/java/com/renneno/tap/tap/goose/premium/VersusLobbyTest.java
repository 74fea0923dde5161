package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The versus lobby (the nest's "Versus" sign) and the versus ranking it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersusLobbyTest {

    @Test
    public void theVersusSignOpensTheLobbyWithTheServersMapsAndLocksTheOnesOutOfReach() throws Exception {
        Driver d = openLobby();
        String shown = d.show();
        for (String text : new String[] {"Versus Match", "Meadow", "Rocket Mix", "Lone Goose", "Your Stats", "ELO: 1000",
                "Select Mode", "[1v1]", "[1v2]", "[1v3]", "[Practice]", "Buy in:", "Free", "[Find Match]"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }
        // Lone Goose asks for ELO 1100 and 3 medals: chosen, it shows as locked and offers no match.
        tapText(d, "Lone Goose");
        d.run(0.3f);
        shown = d.show();
        assertTrue(shown, shown.contains("Map is still locked"));
        assertFalse(shown, shown.contains("[Find Match]"));
        // Back closes the lobby; opened again, it lists each map once.
        d.back().run(0.6f);
        assertFalse(d.show().contains("Meadow"));
        tapText(d, "Versus");
        d.answered();
        d.run(1);
        shown = d.show();
        assertEquals(shown, 1, shown.split("\n  Meadow at ", -1).length - 1);
    }

    @Test
    public void theVersusRankingTellsAPlayerWithoutMatchesThatHeIsNotRanked() throws Exception {
        Driver d = openLobby();
        tapText(d, "[Versus Ranking]");
        d.answered();
        d.run(1);
        String shown = d.show();
        for (String text : new String[] {"Versus Ranking", "Rank", "ELO", "1v1 Win", "1v3 Win"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }
        // The You/Best slider between its two labels switches to the player's own place.
        int[] you = at(d, "You", 1);
        int[] best = at(d, "Best", 1);
        d.tap((you[0] + best[0]) / 2f, you[1]);
        d.answered();
        shown = d.show();
        assertTrue(shown, shown.contains("You are not ranked!"));
    }

    /** Starts on level 11, where the nest shows the "Versus" sign, and opens the lobby with the server's answer. */
    private static Driver openLobby() throws Exception {
        Driver d = Driver.startAt(11, 11).run(0.5f);
        tapText(d, "Versus");
        d.answered();
        return d.run(1);
    }

    private static void tapText(Driver d, String text) {
        int[] p = at(d, text, 0);
        d.tap(p[0], p[1]);
    }

    /** The screen position of the index-th visible occurrence of a text. */
    private static int[] at(Driver d, String text, int index) {
        String shown = d.show();
        for (String line : shown.split("\n")) {
            int cut = line.lastIndexOf(" at ");
            if (cut > 2 && line.substring(2, cut).equals(text)) {
                String[] xy = line.substring(cut + 4).split(",");
                int x = Integer.parseInt(xy[0].trim());
                int y = Integer.parseInt(xy[1].trim());
                if (x >= 0 && x <= 1920 && y >= 0 && y <= 1080 && index-- == 0) {
                    return new int[] {x, y};
                }
            }
        }
        throw new AssertionError(text + " not shown in\n" + shown);
    }
}
