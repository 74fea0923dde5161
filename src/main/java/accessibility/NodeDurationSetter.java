/*
 * Sets a node's minimum duration between content changes, passing the Duration straight to the
 * node.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public final class NodeDurationSetter {

    public static void setNodeMinDuration(
        AccessibilityNodeInfo nodeInfo,
        Duration duration
    ) {
        nodeInfo.setMinDurationBetweenContentChanges(duration);
    }
}
