package com.renneno.tap.tap.goose.premium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the game and plays the script given with -Dscript, steps separated by ';':
 * "tap X Y", "drag X1 Y1 X2 Y2", "back", "wait SECONDS" (screen pixels, 1920x1080, y down). After each
 * step it prints what the screen shows. With -Dlevel=N it starts on a save at level N instead of a fresh one.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        String level = System.getProperty("level");
        Driver driver = level == null ? Driver.start() : Driver.startAt(Integer.parseInt(level), Integer.parseInt(level));
        System.out.println("> start\n" + driver.show());
        String script = System.getProperty("script", "wait 20; tap 960 600; wait 1");
        for (String step : script.split(";")) {
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "tap" -> driver.tap(f(w[1]), f(w[2]));
                case "drag" -> driver.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]));
                case "back" -> driver.back();
                case "wait" -> driver.run(f(w[1]));
                default -> throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println("> " + step.trim() + "\n" + driver.show());
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }
}
