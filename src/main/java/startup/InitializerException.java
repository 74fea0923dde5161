package startup;

import androidx.annotation.NonNull;

/**
 * It is unchecked, so callers need not declare or catch it.
 */
public final class InitializerException extends RuntimeException {

    /**
     * @param error The error message
     */
    public InitializerException(@NonNull String error) {
        super(error);
    }

    /**
     * @param cause The cause of failure.
     */
    public InitializerException(@NonNull Throwable cause) {
        super(cause);
    }
}
