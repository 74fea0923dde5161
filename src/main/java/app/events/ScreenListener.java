/*
 * Callbacks for a screen being shown, hidden, resumed and disposed.
 */
package app.events;

public interface ScreenListener {
    void onShow();
    void onHide();
    void onResume2();
    void onDispose();
}
