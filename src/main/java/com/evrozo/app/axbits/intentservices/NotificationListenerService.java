/*
 * Runs a never-ending poll for server notifications on the IntentService worker thread.
 * pollNotifications first waits, checking every 50 seconds, until UserSession has a username, then
 * requests the notification URL every 5 seconds. Each item in a successful reply's FEED_RESULT is
 * stored in WallLocalStore. A non-empty batch raises one system notification that opens
 * HomeActivity. Because onHandleIntent never returns, later intents sent to this service queue
 * behind it and are never handled.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiActions;
import unnamed.JsonDownloader;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;
import unnamed.UserSession;
import unnamed.WallLocalStore;

public class NotificationListenerService extends IntentService {
    public NotificationListenerService() {
        super(NotificationListenerService.class.getName());
    }

    /**
     * Uses notification id 0 and request code 0 every time. A newer batch therefore replaces the
     * previous notification, and FLAG_UPDATE_CURRENT refreshes the extras of the same
     * PendingIntent instead of creating another.
     */
    public final void showNotification() {
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        // HomeActivity receives this class's name under the ACTION extra.
        notificationIntent.putExtra("ACTION", NotificationListenerService.class.getName());
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        Notification notification = builder.setContentTitle("Axbits")
                .setContentText("You have new notification").setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(intent).setAutoCancel(true).build();
        // Sound is added to the built notification's defaults, and auto-cancel is set both on the
        // builder and as a flag.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }

    public void pollNotifications() {
        // A signed-out session blocks polling, and after a username appears the first request can
        // still be up to 50 seconds away.
        while (UserSession.getSession().getUsername() == null) {
            try {
                Thread.sleep(50000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // polls the server forever, pausing 5 seconds between requests
        while (true) {
            JSONObject data = null;
            try {
                JSONObject auth = new JSONObject();
                String urlParams = RequestEncoder.encode(auth);
                data = JsonDownloader.fetchJson(ServerConfig.getNotificationListenerUrl() + urlParams);
                if (data.has(ResponseKeys.STATUS_KEY)) {
                    String status = data.getString(ResponseKeys.STATUS_KEY);
                    if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                        JSONObject feedData = data.getJSONObject(ResponseKeys.DATA_KEY);
                        if (feedData.has("FEED_RESULT")) {
                            JSONArray feed_results = feedData.getJSONArray("FEED_RESULT");
                            for (int i = 0; i < feed_results.length(); i++) {
                                JSONObject notificationItem = feed_results.getJSONObject(i);
                                String text = notificationItem.getString("TEXT");
                                // Each item must have TEXT, TYPE, ACTION, NOTIFICATION_TIME and
                                // SYSTEM_TIME. A missing field throws, which keeps the items
                                // stored before it but skips the system notification for that
                                // batch.
                                int type = notificationItem.getInt("TYPE");
                                String action = notificationItem.getString("ACTION");
                                String notification_time = notificationItem.getString("NOTIFICATION_TIME");
                                String system_time = notificationItem.getString("SYSTEM_TIME");
                                WallLocalStore.getInstance().addNotification(text, type, action, notification_time, system_time);
                            }
                            if (feed_results.length() > 0) {
                                showNotification();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The sleep sits in finally, so every pass waits 5 seconds before the next
                    // request, whether it succeeded or failed.
                    Thread.sleep(5000);
                    data.put(ResponseKeys.STATUS_KEY, false);
                } catch (Exception nE) {

                }
            }
        }
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        pollNotifications();
    }
}
