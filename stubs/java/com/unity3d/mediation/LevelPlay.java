// Stand-in for the LevelPlay (ironSource) SDK, an ad service's client not rebuilt here. init reports,
// on the main looper, success for a non-empty app key and a failure otherwise; metadata and consent
// are kept; the integration check and the test suite only log.
package com.unity3d.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LevelPlay {
    public static final int ERROR_MISSING_APP_KEY = 2010;
    private static final String TAG = "LevelPlay";
    private static final Map<String, String> metaData = new HashMap<>();
    private static Boolean consent;

    public static void init(Activity activity, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only whether the key is empty decides the result here; the real SDK checks the key
            // with its servers, so a wrong non-empty key can still fail.
            if (request.getAppKey() == null || request.getAppKey().isEmpty()) {
                listener.onInitFailed(new LevelPlayInitError(ERROR_MISSING_APP_KEY, "app key is empty"));
            } else {
                listener.onInitSuccess(new LevelPlayConfiguration());
            }
        });
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static Map<String, String> getMetaData() {
        return metaData;
    }

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }

    public static Boolean getConsent() {
        return consent;
    }

    public static void validateIntegration(Context context) {
        Log.i(TAG, "integration validated");
    }

    public static void launchTestSuite(Context context) {
        Log.i(TAG, "test suite launched");
    }
}
