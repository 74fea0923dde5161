package util2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Argument checks that return their input, so a check can sit inline in an assignment.
 */
public final class Preconditions {

    /**
     * Ensures that an object reference passed to this method is not null.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed to this method is not null.
     *
     * @param errorMessage used in the exception that is thrown if the check
     *                     fails. The message is converted to a string
     *                     using {@link String#valueOf(Object)}.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T reference, @NonNull Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Rejects both null and zero-length text, and does so with IllegalArgumentException, not
     * NullPointerException.
     */
    @NonNull
    public static <T extends CharSequence> T requireNotEmpty(@Nullable T reference,
                                                             @NonNull Object errorMessage) {
        // The message object is turned into text only when the check fails.
        if (TextUtils.isEmpty(reference)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
