package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments
 * and state.
 *
 */

public final class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    @NonNull
    public static <T> T checkNotNull(@Nullable T reference, @NonNull String errorMessage, @Nullable Object... errorMessageArgs) {
        // The message is formatted only on failure, so the normal path pays no formatting cost; a
        // bad format string throws from String.format.
        if (reference == null) {
            throw new NullPointerException(String.format(errorMessage, errorMessageArgs));
        }
        return reference;
    }
}
