/*
 * Declares a single check, run, that answers with a boolean.
 */
package app.events;

public interface Checkable {
    boolean run();
}
