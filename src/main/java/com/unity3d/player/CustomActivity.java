/*
 * Unity player activity that handles taps on push notifications. NotifiUtil parses each intent
 * that arrives while the activity is running. Locally shown notifications go straight to the Unity
 * object FirebasePush, and FCM messages are re-sent to Firebase's MessageForwardingService. At
 * creation the same parsing stores the launching notification in launchNotifiData. Unity reads
 * that value through getLaunchNotifiId, which then clears it. Unity can also call showNotification
 * and getNotificationsEnabled.
 */
package com.unity3d.player;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.MessageForwardingService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomActivity extends UnityPlayerActivity {
    private static final String TAG = "CustomActivity";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent");

        // handleExtras returns data only when customTitle and customBody are both present.
        // sendToUnity also needs a notifiId before it reports anything.
        NotifiData notifiData = NotifiUtil.handleExtras(intent);
        if (notifiData != null) {
            Log.d(TAG, "onNewIntent customTitle=" + notifiData.title + ",customBody=" + notifiData.body);
            sendToUnity(notifiData);
        }

        notifiData = NotifiUtil.handleFcmExtras(intent);
        // handleFcmExtras already requires non-empty from and messageId, so in practice this only
        // rejects a null result.
        if (notifiData != null && notifiData.from != null && notifiData.messageId != null) {
            Log.d(TAG, "onNewIntent from=" + notifiData.from + ",messageId=" + notifiData.messageId);

            // The incoming intent's extras and data are wrapped in a RECEIVE action so that
            // Firebase's forwarding service processes the tapped FCM message.
            Intent fcmItt = new Intent(this, MessageForwardingService.class);
            fcmItt.setAction("com.google.android.c2dm.intent.RECEIVE");
            fcmItt.putExtras(intent);
            fcmItt.setData(intent.getData());

            MessageForwardingService.enqueueWork(this, fcmItt);
        }

        // Replaces the stored intent, so later getIntent calls return this intent instead of the
        // launch intent.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate 000");

        // Any player already attached to this instance is quit and released before super.onCreate
        // runs.
        if (mUnityPlayer != null) {
            Log.d(TAG, "onCreate mUnityPlayer!=null 111");

            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);

        // Launch data is stored here rather than sent to Unity; it is read later through
        // getLaunchNotifiId.
        launchNotifiData = NotifiUtil.handleExtras(getIntent());
        if (launchNotifiData != null) {
            Log.d(TAG, "onCreate launcherNotifiData extras");
            // Data from a locally shown notification takes precedence, so the FCM parse is
            // skipped.
            return;
        }

        // If no FCM message is found, launchNotifiData stays null, because handleFcmExtras returns
        // null unless from and messageId are set.
        launchNotifiData = NotifiUtil.handleFcmExtras(getIntent());
        if (launchNotifiData != null && launchNotifiData.from != null && launchNotifiData.messageId != null) {
            Log.d(TAG, "onCreate launcherNotifiData fcm extras");
        }
    }

    //显示通知
    public void showNotification(String title, String body, String notifiId) {
        Log.i(TAG, "FCM sendNotification title=" + title + ",body=" + body);
        // from and messageId are passed as null, so the tap intent carries only the title, the
        // body and the optional id.
        NotifiUtil.ShowNotification(this, title, body, notifiId, null, null);
    }

    //点击通知的回调
    public void sendToUnity(NotifiData notifiData) {
        // All four fields must be present. A notification shown without a notifiId is therefore
        // never reported to Unity.
        if (notifiData == null || notifiData.title == null || notifiData.body == null || notifiData.notifiId == null) {
            return;
        }

        Map<String, String> message = new HashMap<String, String>();
        message.put("title", notifiData.title);
        message.put("body", notifiData.body);
        if (notifiData.notifiId != null) {
            message.put("notifiId", notifiData.notifiId);
        }

        try {
            // Sends a JSON object with the keys title, body and notifiId to the
            // OnClickNotification method of the FirebasePush object.
            UnityPlayer.UnitySendMessage("FirebasePush", "OnClickNotification", new JSONObject(message).toString());
        } catch (Exception e) {
            Log.e(TAG, "CustomActivity sendToUnity=" + e.toString());
        }
    }

    //启动时的通知
    public NotifiData launchNotifiData = null;

    /**
     * Returns 0 when there is no launch id. Otherwise it parses the id, so "42" gives 42, and
     * clears launchNotifiData so that later calls return 0. A non-numeric id makes parseInt throw
     * before the field is cleared.
     */
    public int getLaunchNotifiId() {
        if (launchNotifiData == null || launchNotifiData.notifiId == null || launchNotifiData.notifiId.isEmpty()) {
            return 0;
        }

        int notifiId = Integer.parseInt(launchNotifiData.notifiId);

        launchNotifiData = null;
        return notifiId;
    }

    //获取 app 开启通知权限
    public int getNotificationsEnabled() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Both branches return 1 when notifications are enabled and 0 when they are not; below
        // Oreo the compat helper gives the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
            return areNotificationsEnabled ? 1 : 0;
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
            return areNotificationsEnabled ? 1 : 0;
        }
    }
}
