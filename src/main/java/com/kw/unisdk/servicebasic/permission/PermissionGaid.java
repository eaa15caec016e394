/*
 * Reads the advertising ID and the limit-tracking flag through AdvertisingIdClient and keeps both
 * in static fields. When the config does not ask for "gaid", finish runs at once. Otherwise it
 * runs after the lookup succeeds or fails, and it reports this part of the pass to PermissionFlow.
 */
package com.kw.unisdk.servicebasic.permission;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.UniExecutors;

public class PermissionGaid {

    private static final String TAG = PermissionGaid.class.getName();

    private static String gaid;
    private static boolean adTrackingLimit;

    public static String getGaid() {
        // Null means no result has been stored yet; it becomes an empty string so callers never
        // get null.
        if (gaid == null) {
            UniLog.d(TAG, "未走权限申请流程");
            gaid = "";
        }
        return gaid;
    }

    public static boolean isAdTrackingLimit() {
        return adTrackingLimit;
    }

    public static void request() {
        if (!UniConfig.hasRequestPermission("gaid")) {
            UniLog.d(TAG, "未请求获取谷歌广告id");
            finish();
            return;
        }

        UniLog.d(TAG, "开始获取谷歌广告id");

        final Context appContext = UniConfig.getAppContext();
        // The lookup runs in a task handed to UniExecutors, and finish is called from that task
        // after both fields are set.
        UniExecutors.getInstance().bgExecute(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                gaid = adInfo.getId();
                adTrackingLimit = adInfo.isLimitAdTrackingEnabled();
            } catch (Exception e) {
                UniLog.e(TAG, "request", e);
                // On failure tracking counts as limited, and finish turns the null ID into "".
                gaid = null;
                adTrackingLimit = true;
            }

            UniLog.d(TAG, "get gaid:" + gaid);
            finish();
        });
    }

    private static void finish() {
        if (gaid == null) gaid = "";
        PermissionFlow.getInstance().increasePermissionFinish();
    }
}
