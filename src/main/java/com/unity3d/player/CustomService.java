/*
 * Firebase messaging service that turns each incoming message with a notification payload into a
 * system notification through NotifiUtil.ShowNotification. It passes along the sender, the message
 * id and an optional notifiId taken from the data payload, so a tap can later be matched to the
 * message.
 */
package com.unity3d.player;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CustomService extends FirebaseMessagingService {

    private static final String TAG = "CustomService";
    private static final String NotifiId = "notifiId";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // notifiId stays null unless the data payload has a notifiId key.
        String notifiId = null;
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().containsKey(NotifiId)) {
                notifiId = remoteMessage.getData().get(NotifiId);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String body = remoteMessage.getNotification().getBody();
            // A message without a notification body, or a data-only message, shows nothing here.
            if (remoteMessage.getNotification().getBody() != null) {
                NotifiUtil.ShowNotification(this, remoteMessage.getNotification().getTitle(),
                        body, notifiId, remoteMessage.getFrom(), remoteMessage.getMessageId());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is logged and handed to sendRegistrationToServer.
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }
}
