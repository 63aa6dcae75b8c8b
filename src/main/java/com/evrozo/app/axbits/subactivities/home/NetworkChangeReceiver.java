/*
 * Shows a toast on each connectivity broadcast. A NOT_CONNECTED status from NetworkUtils shows
 * "Network disconnected", and any other status shows "Network connected". Broadcasts with any
 * other action are ignored, as is a null context. Any exception is printed and swallowed, so the
 * receiver returns normally.
 */
package com.evrozo.app.axbits.subactivities.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import unnamed.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if(context != null) {
            try {
                // The status is read before the action is checked, so it is computed even for
                // broadcasts that are then ignored.
                int status = NetworkUtils.getConnectivityStatus(context);
                String intentAction = intent.getAction();
                if(!ConnectivityManager.CONNECTIVITY_ACTION.equals(intentAction)) {
                    return;
                }

                if(status == NetworkUtils.NOT_CONNECTED) {
                    Toast.makeText(context, "Network disconnected", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Network connected", Toast.LENGTH_LONG).show();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }
}
