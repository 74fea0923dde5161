/*
 * A clickable text span that forwards its click to a listener as an accessibility action. The
 * action id is fixed at construction, and a new Bundle carries the span id under the key
 * "ACCESSIBILITY_CLICKABLE_SPAN_ID".
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public final class AccessibleClickSpan extends ClickableSpan {

    private final int spanId;
    private final SpanListener listener;
    private final int actionId;

    public AccessibleClickSpan(
        int spanId, @NonNull SpanListener listener, int actionId
    ) {
        this.spanId = spanId;
        this.listener = listener;
        this.actionId = actionId;
    }

    @Override
    public void onClick(@NonNull View view) {
        // A new Bundle is built on every click. The clicked view is not used.
        final var arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        listener.performAction(actionId, arguments);
    }
}
