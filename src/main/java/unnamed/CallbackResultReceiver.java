/*
 * Delivers results to an optional callback. A result code of 1100 passes the Serializable under
 * "result" to onSuccess, and any other code passes the one under "exception" to onError.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

public class CallbackResultReceiver<T> extends ResultReceiver {
  public CallbackResultReceiver.ResultCallback<T> callback;

  public CallbackResultReceiver(Handler handler) {
    super(handler);
  }

  public void setCallback(CallbackResultReceiver.ResultCallback<T> callback) {
    this.callback = callback;
  }

  @Override
  public void onReceiveResult(int resultCode, Bundle resultData) {
    // With no callback set, the result is dropped. When a Handler is given, delivery happens on
    // that Handler's thread.
    if (callback != null) {
      if (resultCode == 1100) {
        callback.onSuccess((T) resultData.getSerializable("result"));
      } else {
        callback.onError((Exception) resultData.getSerializable("exception"));
      }
    }
  }

  public interface ResultCallback<T> {
    void onSuccess(T response);

    void onError(Exception error);
  }
}
