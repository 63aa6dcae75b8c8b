/*
 * Shows a long toast with a fixed message whenever it is run.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastRunnable implements Runnable {
  public final Context context;
  public String message;

  public ToastRunnable(Context context, String message) {
    this.context = context;
    this.message = message;
  }

  @Override
  public void run() {
    // Toast.show needs a thread with a Looper, so this is normally run on the main thread.
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }
}
