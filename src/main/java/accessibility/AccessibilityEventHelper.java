/*
 * Exposes an accessibility event's content-change flags through static calls that pass straight to
 * the event's getter and setter.
 */
package accessibility;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

public final class AccessibilityEventHelper {

    /**
     * Suppresses the lint check that would otherwise flag this plain int being returned where a
     * flag set is expected.
     */
    @SuppressLint("WrongConstant")
    public static int getContentChangeTypes(
        @NonNull AccessibilityEvent event
    ) {
        return event.getContentChangeTypes();
    }

    public static void setContentChangeTypes(
        @NonNull AccessibilityEvent event, int contentChangeTypes
    ) {
        event.setContentChangeTypes(contentChangeTypes);
    }
}
