/*
 * Callbacks for a per-frame tick with elapsed time and for lifecycle events.
 */
package app.events;

public interface FrameListener {
    void onTick(float dt);
    void onStart();
    void onPause();
    void onEnd();
}
