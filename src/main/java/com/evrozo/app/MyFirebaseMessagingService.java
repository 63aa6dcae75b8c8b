/*
 * Turns each incoming Firebase data message into a stored record and a system notification. It
 * reads six payload keys and saves them through AnimeDatabaseHelper. It bumps a counter for the
 * DATA value through AppUtils and appends that count to the title. It then builds a notification
 * whose tap opens MainActivity with the ACTION and DATA extras. The value of
 * AppUtils.registerKey(data) is used as both the PendingIntent request code and the notification
 * id.
 */
package com.evrozo.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.iridiumgames.animaze.R;

import java.util.Map;

import unnamed.AnimeDatabaseHelper;
import unnamed.AppUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a non-empty data payload are handled. A missing key yields null and
        // is passed on unchanged to storage and the builder.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> payload = remoteMessage.getData();
            String action = payload.get("ACTION");
            String data = payload.get("DATA");
            String message = payload.get("MESSAGE");
            String title = payload.get("TITLE");
            String time = payload.get("TIME");
            String cover = payload.get("COVER_URL");
            // The record is saved before the count is taken and before the system notification is
            // built.
            AnimeDatabaseHelper.getInstance(this).addNotification(title, action, data, message, time, cover);
            // When the returned count is above 1, the formatted count is appended in parentheses.
            // For example, a count of 3 turns "Title" into "Title (" + formatCount(3, "") + ")".
            int count = AppUtils.incrementCount(data);
            if (count > 1) {
                title += " (" + AppUtils.formatCount(count, "") + ")";
            }
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.launcher)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentInfo(message)
                            .setContentText(message);
            Intent resultIntent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            // OPEN set to READ_NOTIFICATIONS tells the opened activity which screen to show.
            // ACTION and DATA travel along with it.
            bundle.putString("OPEN", "READ_NOTIFICATIONS");
            bundle.putString("ACTION", action);
            bundle.putString("DATA", data);
            resultIntent.putExtras(bundle);
            // The request code is the notification id, so each DATA value has its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the newest message's
            // ACTION for that DATA.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            this,
                            AppUtils.registerKey(data),
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            // The three defaults are combined with bitwise OR, so vibration, sound and lights all
            // apply.
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            mBuilder.setPriority(4);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle());
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // NotificationManager.notify replaces a notification that is already shown under the
            // same id. Messages whose DATA gives the same key therefore share one slot in the
            // tray.
            mNotifyMgr.notify(AppUtils.registerKey(data), mBuilder.build());
        }
        remoteMessage.getNotification();
    }
}
