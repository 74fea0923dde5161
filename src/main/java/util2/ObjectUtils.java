/*
 * Static wrappers over java.util.Objects for null-safe equality, hashing and null checks.
 */
package util2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class ObjectUtils {
    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Hashes the array contents; no arguments give 1.
     */
    public static int hashAll(@Nullable Object... objects) {
        return Objects.hash(objects);
    }

    @NonNull
    public static <T> T requireNonNullByClass(@Nullable T obj) {
        return Objects.requireNonNull(obj);
    }

    @NonNull
    public static <T> T requireNonNullWithMessage(@Nullable T obj, @NonNull String message) {
        return Objects.requireNonNull(obj, message);
    }
}
