// Stand-in for the LevelPlay (ironSource) SDK (an ad service client, not rebuilt); see com.unity3d.mediation.LevelPlay.
// Keeps the impression listeners, which hear of each ad shown.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import java.util.ArrayList;
import java.util.List;

public class IronSource {
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    public static void dispatchImpression(ImpressionData data) {
        for (ImpressionDataListener listener : new ArrayList<>(impressionListeners)) {
            listener.onImpressionSuccess(data);
        }
    }

    /**
     * Only logs, where the LevelPlay SDK passes the activity's lifecycle on to its ads.
     */
    public static void onResume(Activity activity) {
        Log.i("IronSource", "resumed");
    }

    public static void onPause(Activity activity) {
        Log.i("IronSource", "paused");
    }
}
