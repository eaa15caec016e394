/*
 * Static entry points that the host engine calls to reach the IronSource service. Each method
 * fetches the lazily created IronSourceService through getService, which logs an error and returns
 * null when the service is not active. In that case the call ends at once and gives back nothing,
 * false or an empty string. Otherwise the call forwards to the matching service method, first
 * parsing JSON strings where the service needs a JSONObject.
 */
package com.kw.unisdk.ironsource;

import android.util.Log;

import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.LazySingletonUtil;
import com.kw.unisdk.servicebasic.misc.UniUtility;

import org.json.JSONObject;

public class UniSdkIronSourceInterface {
    private static final String TAG = UniSdkIronSourceInterface.class.getName();
    /**
     * Returns null rather than a service that isActive reports as inactive, so the null check in
     * each caller is what keeps calls away from it.
     */
    private static IronSourceService getService(){
        IronSourceService service = LazySingletonUtil.getInstance(IronSourceService.class);
        if(!service.isActive()){
            Log.e(TAG, "IronSourceService is not active");
            service = null;
        }
        return service;
    }

    /**
     * The service itself also ignores this unless UMP is enabled in its config.
     */
    public static void showPrivacyOption() {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        UniLog.d(TAG, "显示隐私权限设置");
        service.showPrivacyOption();
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.setHasUserConsent(hasUserConsent);
    }

    public static void setDoNotSell(boolean doNotSell) {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.setDoNotSell(doNotSell);
    }


    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.setIsAgeRestrictedUser(isAgeRestrictedUser);
    }

    public static void onResume(){
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.onResume();
    }

    public static void onPause(){
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.onPause();
    }

    /**
     * A string that convertStringToJsonObj turns into null is dropped without a log, leaving the
     * banner settings unchanged.
     */
    public static void setBannerParams(String paramJson) {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        JSONObject param = UniUtility.convertStringToJsonObj(paramJson);
        if(param != null){
            service.setBannerParams(param);
        }
    }

    /**
     * Same parsing rule as setBannerParams; unparsable JSON leaves the MREC settings as they were.
     */
    public static void setMRECParams(String paramJson) {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        JSONObject param = UniUtility.convertStringToJsonObj(paramJson);
        if(param != null){
            service.setMRECParams(param);
        }
    }

    public static void showMediationDebugger() {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.showMediationDebugger();
    }

    /**
     * kindIndex is passed on as an AdKind ordinal; an index outside the enum throws inside
     * IronSourceService.loadAd.
     */
    public static void activateAdLoad(int kindIndex, String adId) {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.loadAd(kindIndex, adId);
    }

    /**
     * False covers both an inactive service and one whose ads helper has not been built yet.
     */
    public static boolean isAdReady(String adId){
        IronSourceService service = getService();
        if(service == null){
            return false;
        }
        return service.isAdReady(adId);
    }

    public static void showAd(String adId, String sceneName, String param){
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.showAd(adId, sceneName);
    }

    public static void destroyAd(String adId){
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.destroyAd(adId);
    }

    public static void pauseAutoRefresh(String adId) {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.pauseAutoRefresh(adId);
    }

    public static void resumeAutoRefresh(String adId) {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.resumeAutoRefresh(adId);
    }

    public static void hideAd(String adId) {
        IronSourceService service = getService();
        if(service == null){
            return;
        }
        service.hideAd(adId);
    }

    /**
     * Returns an empty string for an inactive service, the same result the service gives before
     * its ads helper exists.
     */
    public static String getAdViewLayout(String adId) {
        IronSourceService service = getService();
        if(service == null){
            return "";
        }
        return service.getAdViewLayout(adId);
    }
}
