/*
 * Exposes static AppLovin calls that each fetch the AppLovinService instance and forward to it.
 * When the service is not active, every call logs through getService and stops there: void calls
 * do nothing, isAdReady returns false and getAdViewLayout returns an empty string. The class keeps
 * no state of its own. Native ad calls also turn their JSON config string into a JSONObject before
 * forwarding.
 */
package com.kw.unisdk.applovin;

import android.util.Log;

import com.kw.unisdk.servicebasic.misc.LazySingletonUtil;
import com.kw.unisdk.servicebasic.misc.UniUtility;

public class UniSdkAppLovinInterface {

    private static final String TAG = UniSdkAppLovinInterface.class.getCanonicalName();

    /**
     * Returns null unless the instance from LazySingletonUtil reports isActive(); every caller
     * below checks for null first.
     */
    private static AppLovinService getService(){
        AppLovinService service = LazySingletonUtil.getInstance(AppLovinService.class);
        if (!service.isActive()) {
            Log.e(TAG, "AppLovinService is not active");
            service = null;
        }
        return service;
    }

    /**
     * Nothing is stored here, so a consent or privacy value set while the service is inactive is
     * dropped and has to be set again once it is active.
     */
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

    /**
     * Ad calls name the unit by adUnitId, and some also pass an ad type, which is forwarded
     * unchanged.
     */
    public static void activateAdLoad(int adType, String adUnitId) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.activateAdLoad(adType, adUnitId);
    }

    public static void setAdExtra(int adType, String adUnitId,
                                  String key, String value) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.setAdExtra(adType, adUnitId, key, value);
    }

    /**
     * False covers both an inactive service and an ad that is not ready, so callers cannot tell
     * the two apart.
     */
    public static boolean isAdReady(String adUnitId) {
        AppLovinService service = getService();
        if (service == null){
            return false;
        }
        return service.isAdReady(adUnitId);
    }

    public static void showAd(String adUnitId, String placement, String customData) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.showAd(adUnitId, placement, customData);
    }

    /**
     * The public name says view, but the call forwards to the service's destroyAd for that unit.
     */
    public static void destroyAdView(String adUnitId) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.destroyAd(adUnitId);
    }

    public static void stopAutoRefresh(String adUnitId) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.stopAutoRefresh(adUnitId);
    }

    public static void startAutoRefresh(String adUnitId) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.startAutoRefresh(adUnitId);
    }

    public static void hideAdView(String adUnitId) {
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        service.hideAdView(adUnitId);
    }

    /**
     * An inactive service yields an empty string rather than null.
     */
    public static String getAdViewLayout(String adUnitId) {
        AppLovinService service = getService();
        if (service == null){
            return "";
        }
        return  service.getAdViewLayout(adUnitId);
    }

    public static void renderNativeAd(String adUnitId, String configInfo){
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        // configInfo arrives as a JSON string and is converted here, so the service receives a
        // JSONObject.
        service.renderNativeAd(adUnitId, UniUtility.convertStringToJsonObj(configInfo));
    }

    public static void loadNativeAd(String adUnitId, String configInfo){
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        // Uses the same string-to-JSONObject conversion as renderNativeAd.
        service.loadNativeAd(adUnitId, UniUtility.convertStringToJsonObj(configInfo));
    }

    public static void nativeAdShowNext(String adUnitId){
        AppLovinService service = getService();
        if (service == null){
            return;
        }
        // Asks the service to move the native ad list for this unit on to its next ad.
        service.nativeAdShowNext(adUnitId);
    }
}
