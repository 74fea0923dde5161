/*
 * Declares nothing usable; the private constructor keeps code from creating instances.
 */
package com.renneno.tap.tap.goose.premium;

public final class R$string {
    private R$string() {}
}
