/*
 * Pairs a PendingIntent with the request code it was created with, behind getters; use is
 * restricted to the library group.
 */
package unnamed;

import android.app.PendingIntent;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PendingIntentRecord {
  public PendingIntent pendingIntent;

  public int requestCode;

  /**
   * Both fields stay public and writable, so getters return whatever was last assigned.
   */
  public PendingIntentRecord(@NonNull PendingIntent pendingIntent, int requestCode) {
    this.pendingIntent = pendingIntent;
    this.requestCode = requestCode;
  }

  @NonNull
  public PendingIntent getPendingIntent() {
    return pendingIntent;
  }

  public int getRequestCode() {
    return requestCode;
  }
}
