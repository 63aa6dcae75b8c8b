/*
 * Checked exception with four constructors that mirror Exception's bare, message,
 * message-and-cause and cause forms, each taking a leading integer code, and each restricted to
 * the library group.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

public class CodedException extends Exception {
    @RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
    public CodedException(int code) {
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
    public CodedException(int code, @NonNull String message) {
        super(message);
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
    public CodedException(int code, @NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
    public CodedException(int code, @NonNull Throwable cause) {
        super(cause);
    }
}
