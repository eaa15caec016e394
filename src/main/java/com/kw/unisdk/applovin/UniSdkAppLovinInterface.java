package com.kw.unisdk.applovin;

import android.util.Log;

import com.kw.unisdk.servicebasic.misc.LazySingletonUtil;
import com.kw.unisdk.servicebasic.misc.UniUtility;

/**
 * Static facade over the AppLovin service. Every call goes through getService and does nothing
 * when the service is inactive; query methods then return false or an empty string instead.
 */
public class UniSdkAppLovinInterface {

    private static final String TAG = UniSdkAppLovinInterface.class.getCanonicalName();

    /**
     * Returns null rather than an inactive instance, so every caller must null-check. An error is
     * logged on each call while the service is inactive.
     */
    private static AppLovinService getService(){
        AppLovinService service = LazySingletonUtil.getInstance(AppLovinService.class);
        if (!service.isActive()) {
            Log.e(TAG, "AppLovinService is not active");
            service = null;
        }
        return service;
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.setHasUserConsent(hasUserConsent);
    }

    public static void setDoNotSell(boolean doNotSell) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.setDoNotSell(doNotSell);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.setIsAgeRestrictedUser(isAgeRestrictedUser);
    }

    public static void setAdAudioMute(boolean isMute) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.setAdAudioMute(isMute);
    }

    public static void setExtraParameter(String key, String value) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.setExtraParameter(key, value);
    }

    public static void setUserId(String uniUserId) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.setUserId(uniUserId);
    }

    public static void showCreativeDebugger() {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.showCreativeDebugger();
    }

    public static void showMediationDebugger() {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.showMediationDebugger();
    }

    public static void showCmpForExistingUser() {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.showCmpForExistingUser();
    }

    public static void activateAdLoad(int adType, String adobj) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.activateAdLoad(adType, adobj);
    }

    public static void setAdExtra(int adType, String adobj,
                                  String key, String value) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.setAdExtra(adType, adobj, key, value);
    }

    /**
     * While the service is inactive this reports not ready, so callers never try to show an ad.
     */
    public static boolean isAdReady(String adobj) {
        AppLovinService service = getService();
        if (service == null){
            return false;
        }
        return service.isAdReady(adobj);
    }

    public static void showAd(String adobj, String ad_uni_string, String strinfo) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.showAd(adobj, ad_uni_string, strinfo);
    }

    public static void destroyAdView(String obj) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        // Forwards to destroyAd, not a differently named view method.
        service.destroyAd(obj);
    }

    public static void stopAutoRefresh(String obj) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.stopAutoRefresh(obj);
    }

    public static void startAutoRefresh(String obj) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.startAutoRefresh(obj);
    }

    public static void hideAdView(String obj) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.hideAdView(obj);
    }

    /**
     * The inactive path returns an empty string rather than null.
     */
    public static String getAdViewLayout(String obj) {
        AppLovinService service = getService();
        if (service == null){
            return "";
        }
        return  service.getAdViewLayout(obj);
    }

    public static void renderNativeAd(String obj, String strinfo){
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        // strinfo arrives as a JSON string and is converted here, so the service receives a
        // JSONObject.
        service.renderNativeAd(obj, UniUtility.convertStringToJsonObj(strinfo));
    }

    public static void loadNativeAd(String obj, String strinfo){
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.loadNativeAd(obj, UniUtility.convertStringToJsonObj(strinfo));
    }

    public static void nativeAdShowNext(String obj){
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.nativeAdShowNext(obj);
    }
}
