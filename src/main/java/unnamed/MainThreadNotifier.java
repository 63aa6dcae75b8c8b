package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs pending callbacks on the main thread, one at a time.
 */
public class MainThreadNotifier {
    public static class MessageCallback implements Handler.Callback {
        public MessageCallback() {
        }

        /**
         * Handles only what == 1, the code notifyCallback posts; other messages return false and
         * pass on to the handler.
         */
        public boolean handleMessage(Message message) {
            if (message.what != 1) {
                return false;
            }
            ((PendingCallback) message.obj).run();
            return true;
        }
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper(), new MessageCallback());
    public boolean notifying;

    public MainThreadNotifier() {
    }

    public void notifyCallback(PendingCallback<?> notifier) {
        // The notifying flag is not synchronized and depends on every call arriving on the main
        // thread.
        ThreadChecks.assertMainThread();
        // A callback fired while another one is running is posted instead of run re-entrantly
        if (this.notifying) {
            this.mainHandler.obtainMessage(1, notifier).sendToTarget();
            return;
        }
        this.notifying = true;
        notifier.run();
        this.notifying = false;
    }
}
