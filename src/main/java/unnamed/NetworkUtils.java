/*
 * Reports whether the device has a usable network, and of which kind, as one of three int codes,
 * by asking the system connectivity service for its active network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final int NOT_CONNECTED = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    /** 0 when there is no connected network, 1 on Wi-Fi, 2 on any other network. */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected.
        if (network == null || !network.isConnected()) {
            return NOT_CONNECTED;
        }
        return network.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
