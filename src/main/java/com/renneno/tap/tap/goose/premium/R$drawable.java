/*
 * Exposes one mutable static integer resource id, and instances cannot be created.
 */
package com.renneno.tap.tap.goose.premium;

public final class R$drawable {
    public static int icon = 2130968578;

    private R$drawable() {}
}
