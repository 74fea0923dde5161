/*
 * Single method that vibrates the device for a given number of milliseconds.
 */
package app.events;

public interface Vibrator2 { void vibrate(int ms); }
