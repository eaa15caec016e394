/*
 * Gathers device facts for reporting: hardware and OS fields, identifiers, screen size, battery
 * state and SIM carrier. System services come from UniConfig's main activity and the Android ID
 * comes from the app context, so both must be set before these methods run. The JSON builders log
 * a JSONException and return whatever fields were added before it.
 */
package com.kw.unisdk.servicebasic.misc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.permission.PermissionGaid;
import com.kw.unisdk.servicebasic.permission.PermissionRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTool {
    private final static String TAG=DeviceTool.class.getName();
    /**
     * Cached after the first lookup; a missing ID is stored as the empty string, so it is not
     * queried again.
     */
    private static String androidId=null;


    /** AndroidId */
    public static String getAndroidId(){
        if (androidId == null) {
            androidId = Settings.Secure.getString(UniConfig.getAppContext().getContentResolver(), "android_id");
            if(androidId==null)androidId="";
        }
        return androidId;
    }

    /**  get Device info  */
    public static JSONObject getDeviceInfo(){
        JSONObject event = new JSONObject();
        try {
            event.put("Manufacture", Build.MANUFACTURER);
            event.put("Brand", Build.BRAND);
            event.put("Model", Build.MODEL);
            event.put("Device", Build.DEVICE);
            event.put("OsName", "Android OS");
            event.put("OsVersion", Build.VERSION.RELEASE);
            event.put("Product", Build.PRODUCT);
            event.put("Locale", Locale.getDefault().getCountry());
            event.put("AndroidId", getAndroidId());
            event.put("Gaid", PermissionGaid.getGaid());
            event.put("isAdTrackingLimit", PermissionGaid.isAdTrackingLimit());
            Point size = getDeviceScreenSize();
            event.put("ScreenPhyWidth", size.x);
            event.put("ScreenPhyHeight", size.y);
        } catch (JSONException e) {
            Log.e(TAG, "getDeviceInfo", e);
        }
        return event;
    }

    public static JSONObject getBatteryInfo(){
        JSONObject batteryInfo = new JSONObject();
        try {
            int batteryCapacity = getBatteryCapacity();
            float batteryVoltage = getBatteryVoltage();
            batteryInfo.put("Capacity", batteryCapacity);
            batteryInfo.put("Voltage", batteryVoltage);
        } catch (JSONException e) {
            Log.e(TAG, "getBatteryInfo", e);
        }

        return batteryInfo;
    }

    public static int getBatteryCapacity() {
        BatteryManager bm = (BatteryManager) UniConfig.getMainActivity().getSystemService(Context.BATTERY_SERVICE);

        // The charge counter is in microampere-hours; a negative value means it is unavailable.
        int chargeCounter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        if (chargeCounter < 0) {
            return -1;
        }

        int remainingPercent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // A zero percentage is rejected here, which also keeps the division below from dividing by
        // zero.
        if (remainingPercent <= 0) {
            return -1;
        }
        // Full capacity is estimated as remaining charge divided by remaining fraction, then
        // scaled to mAh. For example, a counter of 2000000 at 50% gives 2000000 / 0.5 = 4000000,
        // which is returned as 4000.
        float remainingFraction =  remainingPercent / 100.0f;
        int batteryCapacity = (int)(chargeCounter / remainingFraction);
        return batteryCapacity / 1000;
    }

    public static float getBatteryVoltage() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent == null) {
            return -1;
        }

        int voltageMv = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        if (voltageMv == -1) {
            return -1;
        }

        // EXTRA_VOLTAGE is in millivolts, so 3850 is returned as 3.85 volts.
        return voltageMv / 1000.0f;
    }

    private static Intent getBatteryIntent() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for this sticky broadcast returns the last battery intent,
        // or null if none has been sent, and leaves no receiver registered.
        return UniConfig.getMainActivity().registerReceiver(null, ifilter);
    }

    private static Point getDeviceScreenSize() {
        WindowManager wm = (WindowManager) UniConfig.getMainActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // getRealSize gives the full display in pixels, including the area taken by system bars.
        display.getRealSize(size);
        return size;
    }

    public static PermissionRequest[] getRequestPermission() {
        return null;
    }

    public static String getCarrier() {
        // Maps SIM operator codes (mobile country code plus network code) to display names; the
        // map is rebuilt on every call.
        final Map<String, String> operatorMap = new HashMap<String, String>() {
            {
                put("46000", "中国移动");
                put("46002", "中国移动");
                put("46007", "中国移动");
                put("46008", "中国移动");

                put("46001", "中国联通");
                put("46006", "中国联通");
                put("46009", "中国联通");

                put("46003", "中国电信");
                put("46005", "中国电信");
                put("46011", "中国电信");

                put("46004", "中国卫通");
                put("46020", "中国铁通");
            }
        };
        try {
            TelephonyManager telephonyManager = (TelephonyManager) UniConfig.getMainActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String operatorNumber = telephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(operatorNumber) && operatorMap.containsKey(operatorNumber)) {
                return operatorMap.get(operatorNumber);
            } else {
                // An empty code, or one not in the map, falls back to the name the SIM reports,
                // which may itself be empty.
                return telephonyManager.getSimOperatorName();
            }
        } catch (Exception e) {
            UniLog.d(TAG, "cannot get carrier");
            return "";
        }
    }
}
