/*
 * Static facade over the SDK's basic features. Each method logs and delegates. Service start goes
 * through UniServiceApi to UniServiceProvider, and the init wait goes to UniServiceProvider
 * directly. Permission requests go to PermissionFlow, device, battery and carrier queries to
 * DeviceTool, and vibration calls to the shared Vibration instance. Waveform inputs arrive as JSON
 * text parsed here, and text that does not parse ends the call silently.
 */
package com.kw.unisdk.servicebasic.open;

import android.text.TextUtils;

import com.kw.unisdk.servicebasic.UniServiceProvider;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.DeviceTool;
import com.kw.unisdk.servicebasic.misc.UniUtility;
import com.kw.unisdk.servicebasic.misc.Vibration;
import com.kw.unisdk.servicebasic.permission.PermissionFlow;

import org.json.JSONObject;

public class UniServiceBasicInterface {

    private static final String TAG = UniServiceBasicInterface.class.getCanonicalName();

    // ------------------------ 初始化----------------------------------

    /**
     * 等待所有服务初始化结果
     */
    public static void waitServiceInitResult() {
        UniServiceProvider.getInstance().waitServiceInitResult();
    }

    /**
     * 开始请求所有相关权限
     */
    public static void startPermissionRequest() {
        UniLog.d(TAG, "startPermissionRequest");
        PermissionFlow.getInstance().start();
    }

    /**
     * 开启服务
     * @param moduleName 模块名
     * @param config 配置文本
     */
    public static void startService(String moduleName, String config) {
        // A null or empty module name is dropped here; UniServiceApi.startService does no such
        // check itself.
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        UniServiceApi.startService(moduleName, config);
    }

    // ------------------------------ 获取设备，电池，运营商等信息相关 -----------------------------

    /**
     * 获取设备相关信息
     * @return json格式
     */
    public static String getDeviceInfo() {
        // Returns compact one-line JSON text, or null when DeviceTool returns null.
        JSONObject info = DeviceTool.getDeviceInfo();
        if (info == null) {
            return null;
        }
        return info.toString();
    }

    /**
     * 获取电池相关信息
     * @return json格式
     */
    public static String getBatteryInfo() {
        JSONObject info = DeviceTool.getBatteryInfo();
        if (info == null) {
            return null;
        }
        return info.toString();
    }

    /**
     * 获取运营商的信息
     */
    public static String getCarrier() {
        return DeviceTool.getCarrier();
    }

    // ------------------------ 震动相关 ---------------------------------------


    /**
     * 是否支持震动
     */
    public static boolean isVibrateSupported() {
        // False until Vibration.initiate has run after the main activity was created.
        return Vibration.getInstance().isVibrateSupported();
    }

    /**
     * 是否支持自定义波形震动
     */
    public static boolean isCustomWaveVibrationSupported() {
        return Vibration.getInstance().isCustomWaveVibrationSupported();
    }

    /**
     * 执行单次震动
     * @param milliseconds 震动时间  (毫秒)
     * @param amplitude    震动强度  ( 1 - 255 )
     */
    public static void execOneShotVibrate(long milliseconds, int amplitude) {
        // Amplitudes outside 1 to 255 are not rejected: Vibration treats 0 or less as the device
        // default and caps larger values at 255.
        UniLog.d(TAG, "单次震动 %d,%d", milliseconds, amplitude);
        Vibration.getInstance().execOneShotVibrate(milliseconds, amplitude);
    }

    /**
     * 执行注册过的波形震动
     */
    public static void execWaveFormVibrateById(int id) {
        UniLog.d(TAG, "播放波形震动 %d", id);
        Vibration.getInstance().execWaveFormVibrateById(id);
    }


    /**
     * 执行波形震动
     */
    public static void execWaveFormVibrate(String strWaveForm) {
        UniLog.d(TAG, "播放波形震动 %s", strWaveForm);
        // Expects an object with "timings" and "amplitudes" arrays and an optional "repeat"; text
        // that does not parse prints a stack trace and the call returns.
        JSONObject waveform = UniUtility.convertStringToJsonObj(strWaveForm);
        if (waveform == null) {
            return;
        }
        Vibration.getInstance().execWaveFormVibrate(waveform);
    }

    /**
     * 注册波形震动
     */
    public static void registerWaveFormVibrate(String strWaveform) {
        UniLog.d(TAG, "注册波形震动 %s", strWaveform);
        // The object needs an "id" to be played later with execWaveFormVibrateById; without one it
        // is stored under 0.
        JSONObject waveform = UniUtility.convertStringToJsonObj(strWaveform);
        if (waveform == null) {
            return;
        }
        Vibration.getInstance().registerWaveFormVibrate(waveform);
    }

    /**
     * 预定义震动 支持10.0以上系统
     */
    public static void execPredefinedVibrate(int effectId) {
        UniLog.d(TAG, "预定义震动 %d", effectId);
        // Does nothing below Android 10 or without a vibrator.
        Vibration.getInstance().execPredefinedVibrate(effectId);
    }

}
