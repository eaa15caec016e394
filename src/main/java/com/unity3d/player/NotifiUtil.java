/*
 * Converts notifications to and from the intent extras that carry them. ShowNotification posts a
 * system notification whose tap opens CustomActivity with extras whose keys start with "custom".
 * handleExtras reads those extras back, and handleFcmExtras reads the sender and message id keys
 * of FCM-delivered intents. Each parser returns null when its required keys are missing, which
 * lets CustomActivity tell the two sources apart.
 */
package com.unity3d.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NotifiUtil {
    private static String TAG = "NotifiUtil";

    public static NotifiData handleExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(TAG, "handleExtras extras null");
            return null;
        }

        Log.d(TAG, "handleExtras have extras");
        String customFrom = extras.getString("customFrom");
        String customMessageId = extras.getString("customMessageId");
        String customTitle = extras.getString("customTitle");
        String customBody = extras.getString("customBody");
        String customNotifiId = extras.getString("customNotifiId");

        // Title and body are required; from, messageId and notifiId may each be null.
        if (customTitle == null || customBody == null) {
            return null;
        }

        Log.d(TAG, "handleExtras title=" + customTitle + ",body=" + customBody + ",notifiId=" +
                (customNotifiId == null ? "" : customNotifiId));

        NotifiData data = new NotifiData(customTitle, customBody, customNotifiId);
        data.from = customFrom;
        data.messageId = customMessageId;
        return data;
    }

    /*
     * NotifiData 有 from 和 messageId 才算是fcm
     * */
    public static NotifiData handleFcmExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(TAG, "handleFcmExtras extras null");
            return null;
        }

        // Logs every extra as key=value pairs for debugging before any keys are checked.
        String str = "handleFcmExtras Bundle{";
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            str += " " + key + "=" + value + ";";
        }
        str += " }" + "Bundle";
        Log.d(TAG, str);


        Log.d(TAG, "handleFcmExtras have extras");
        String from = extras.getString("from");
        String messageId = extras.getString("google.message_id");
        // google.message_id is preferred, and message_id is used when that key is absent or empty.
        if (messageId == null || messageId.isEmpty()) {
            messageId = extras.getString("message_id");
        }

        // Both values must be non-empty for the intent to count as an FCM message.
        if (from == null || from.isEmpty() || messageId == null || messageId.isEmpty()) {
            Log.d(TAG, "handleFcmExtras extras from messageId null");
            return null;
        }

        String notifiId = extras.getString("notifiId");

        NotifiData notifiData = new NotifiData();
        notifiData.from = from;
        notifiData.messageId = messageId;
        // An empty notifiId is treated as absent and stays null. Title and body are never set
        // here, so sendToUnity ignores this data.
        if (notifiId != null && !notifiId.isEmpty()){
            notifiData.notifiId = notifiId;
        }

        return notifiData;
    }

    /**
     * Builds the tap intent, wraps it in a PendingIntent and posts the notification. Optional
     * values are added only when they are non-empty, so handleExtras later reads a missing value
     * as null.
     */
    public static void ShowNotification(Context context, String title, String body, String notifiId, String from, String messageId) {
        Intent intent = new Intent(context, CustomActivity.class);
        // If a CustomActivity instance is already in the task, CLEAR_TOP removes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        if (from != null && !from.isEmpty()) {
            extras.putString("customFrom", from);
        }
        if (messageId != null && !messageId.isEmpty()){
            extras.putString("customMessageId", messageId);
        }
        // Title and body are always put into the extras, even when null, and in that case
        // handleExtras rejects the tap.
        extras.putString("customTitle", title);
        extras.putString("customBody", body);
        if (notifiId != null && !notifiId.isEmpty()) {
            extras.putString("customNotifiId", notifiId);
        }
        intent.putExtras(extras);

        // A mutability flag is required from Android 12 on; the tap carries this notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        // The builder and the channel created below use the same channel id, so from Oreo on the
        // notification is posted to that channel.
        String channelId = "fcm_default_channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel with an id that already exists does not add a second channel, so
            // this step repeats on every call.
            notificationManager.createNotificationChannel(channel);
        }

        // The notification id is fixed at 0, so each new notification replaces the previous one.
        // This matches the PendingIntent with request code 0 that FLAG_CANCEL_CURRENT replaced
        // above.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
