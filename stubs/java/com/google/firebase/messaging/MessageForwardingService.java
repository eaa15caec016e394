// Stand-in for Firebase's forwarding service, which hands an opened message's intent to Firebase's
// Unity layer; that layer is not rebuilt, so the intent it would receive is logged.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MessageForwardingService {
    public static final String TAG = "MessageForwardingService";

    public static void enqueueWork(Context context, Intent intent) {
        Log.i(TAG, "forward " + intent.getAction() + " " + intent.getExtras());
    }
}
