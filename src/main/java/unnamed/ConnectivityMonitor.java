package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class for monitoring network connectivity state.
 */
public class ConnectivityMonitor implements LifecycleListener {
    public final Context context;
    public final LifecycleListener.ConnectivityListener listener;
    public boolean isConnected;
    public boolean isRegistered;

    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wasConnected = isConnected;
            isConnected = checkConnected(context);
            // The listener hears only real changes, not every broadcast.
            if (wasConnected != isConnected) {
                listener.onConnectivityChanged(isConnected);
            }
        }
    };

    public ConnectivityMonitor(Context context, LifecycleListener.ConnectivityListener listener) {
        // Keeps the application context, so an Activity passed in is not held by this monitor.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public final boolean checkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public final void register() {
        // Registering twice would duplicate callbacks, and unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (isRegistered) {
            return;
        }
        // Read before registering, so the first broadcast is compared with a current value.
        isConnected = checkConnected(context);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, intentFilter);
        isRegistered = true;
    }

    public final void unregister() {
        if (!isRegistered) {
            return;
        }
        context.unregisterReceiver(connectivityReceiver);
        isRegistered = false;
    }

    @Override
    public void onStart() {
        register();
    }

    @Override
    public void onStop() {
        unregister();
    }

    /**
     * Nothing to release here; onStop already unregisters.
     */
    @Override
    public void onDestroy() {
        // Do nothing.
    }
}
