/*
 * Holds one nullable object, fixed at construction, and hands back the same reference from
 * getValue.
 */
package accessibility;

import androidx.annotation.Nullable;

public class ValueHolder {
    @Nullable
    private final Object value;

    public ValueHolder(@Nullable Object value) {
        this.value = value;
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
