/*
 * Reads a node's minimum duration between content changes, passing the call straight to the node.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public final class NodeDurationGetter {

    public static Duration getNodeMinDuration(AccessibilityNodeInfo nodeInfo) {
        return nodeInfo.getMinDurationBetweenContentChanges();
    }
}
