/*
 * Static holder for the app-wide settings read once from an asset file, plus the Application and a
 * weak reference to the main activity. init must run first: it stores the Application and parses
 * the file, and the services, permissions and devMode sections are cached from it for the getters.
 * When the file is empty or cannot be parsed, the settings stay null and lookups fall back to
 * null, false or the given default.
 */
package com.kw.unisdk.servicebasic.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.AssetsTools;
import com.kw.unisdk.servicebasic.misc.UniUtility;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UniConfig {
    private static final String TAG = UniConfig.class.getName();
    private static final String UNISDK_SETTING_FILE = "android_unisdk_app_config.cfg";

    private static Application app;
    private static JSONObject appSetting;
    private static JSONObject servicesSetting;
    private static JSONObject permissionSetting;
    private static WeakReference<Activity> mainActivity;
    private static String mainActivityName;
    private static boolean devMode = false;

    public static void init(Application app) {
        UniConfig.app = app;
        loadSetting();
    }

    public static String getSettingDesc() {
        return UniUtility.convertJsonObjToString(appSetting);
    }

    public static Application getApp() {
        return app;
    }

    public static Context getAppContext(){
        return  app.getApplicationContext();
    }

    public static String getMainActivityName(){
        // The value is cached after the first call, so it reflects the settings as they were
        // loaded at that moment.
        if (mainActivityName == null){
            mainActivityName = getStringConfig(UniConfigId.ID_MAIN_ACTIVITY,"");
        }
        return mainActivityName;
    }

    public static Activity getMainActivity() {
        return mainActivity != null ? mainActivity.get() : null;
    }

    public static void setMainActivity(Activity activity) {
        UniLog.d(TAG, "setMainActivity: %s", activity.getLocalClassName());
        // A weak reference lets the activity be collected once it is destroyed, after which
        // getMainActivity returns null.
        mainActivity = new WeakReference<>(activity);
    }

    public static boolean isDevMode() {
        return devMode;
    }

    public static JSONObject getServicesSetting() {
        return servicesSetting;
    }

    public static JSONObject getServiceConfig(String serviceId) {
        if (servicesSetting == null) {
            return null;
        }
        return servicesSetting.optJSONObject(serviceId);
    }

    public static boolean hasService(String serviceId) {
        if (servicesSetting == null) {
            return false;
        }
        return servicesSetting.has(serviceId);
    }

    public static boolean hasRequestPermission(String permission) {
        if (permissionSetting == null) {
            return false;
        }
        // A permission counts as requested only when its entry reads as true; a missing entry
        // reads as false.
        return permissionSetting.optBoolean(permission);
    }


    private static String getStringConfig(String key,String defaultValue){
        if (appSetting == null){
            return defaultValue;
        }
        return appSetting.optString(key,defaultValue);
    }

    private static void loadSetting() {
        String content = AssetsTools.readAsset(app, UNISDK_SETTING_FILE, true);
        if (TextUtils.isEmpty(content)) {
            UniLog.d(TAG, "loadSetting got nothing");
            return;
        }
        try {
            // If parsing throws, nothing is assigned and every section stays null; a missing
            // section leaves only that field null, and devMode stays false.
            appSetting = new JSONObject(content);
            servicesSetting = appSetting.optJSONObject(UniConfigId.ID_SERVICES);
            permissionSetting = appSetting.optJSONObject(UniConfigId.ID_PERMISSIONS);
            devMode = appSetting.optBoolean(UniConfigId.ID_DEV_MODE);
        } catch (JSONException e) {
            UniLog.e(TAG, e, "loadSetting");
        }
    }
}
