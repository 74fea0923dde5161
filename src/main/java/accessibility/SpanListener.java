package accessibility;

import android.os.Bundle;

/**
 * Takes the accessibility action that an AccessibleClickSpan forwards on click.
 */
public interface SpanListener {
    boolean performAction(int action, Bundle arguments);
}
