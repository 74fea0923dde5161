package com.renneno.tap.tap.goose.premium;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the game and plays the script given with -Dscript, steps separated by ';':
 * "tap X Y", "drag X1 Y1 X2 Y2", "back", "wait SECONDS" (screen pixels, 1920x1080, y down), "type TEXT" (as the
 * on-screen keyboard sends it) and "key NAME" (an Android key, such as DEL or ENTER). After each step it waits for
 * the server's answers and prints what the screen shows. With -Dlevel=N it starts on a save at level N instead of
 * a fresh one; with -Dgoose.server=URL it plays against that server instead of starting its own.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        String level = System.getProperty("level");
        Driver driver = level == null ? Driver.start() : Driver.startAt(Integer.parseInt(level), Integer.parseInt(level));
        System.out.println("> start\n" + driver.answered().show());
        String script = System.getProperty("script", "wait 20; tap 960 600; wait 1");
        for (String step : script.split(";")) {
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "tap" -> driver.tap(f(w[1]), f(w[2]));
                case "drag" -> driver.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]));
                case "back" -> driver.back();
                case "wait" -> driver.run(f(w[1]));
                case "type" -> driver.type(step.trim().substring(5));
                case "key" -> driver.key(KeyEvent.class.getField("KEYCODE_" + w[1]).getInt(null));
                default -> throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println("> " + step.trim() + "\n" + driver.answered().show());
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }
}
