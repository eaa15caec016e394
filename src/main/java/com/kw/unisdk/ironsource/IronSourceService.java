/*
 * Starts the LevelPlay mediation SDK for the host framework and exposes ad, privacy and lifecycle
 * calls to it. initService reads settings from the service config. startService then builds the
 * IronSourceAds helper, applies the debug and ad-quality options and keeps userData from the start
 * parameters. It then either initializes LevelPlay directly or runs Google UMP consent first. The
 * UMP path passes an OnIronSourceCmpFlowGot event with the consent state to unityHandle, and
 * starts LevelPlay only when ads may be requested. LevelPlay answers through onInitSuccess or
 * onInitFailed, which close the start with finishStart; the ad calls forward to IronSourceAds and
 * only log before startService has built it.
 */
package com.kw.unisdk.ironsource;

import android.app.Activity;
import android.app.Application;

import com.google.android.ump.FormError;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.kw.unisdk.servicebasic.UniService;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class IronSourceService extends UniService implements LevelPlayInitListener{
    private static final String TAG = IronSourceService.class.getName();

    private static final String EVENT_IRONSOURCE_CMP_FLOW_GOT = "OnIronSourceCmpFlowGot";
    /**
     * Read only in umpCheckPermission; testGdpr turns on the UMP debug settings, which also need a
     * non-empty testDeviceHashedId.
     */
    private static final String ID_TEST_GDPR = "testGdpr";
    private static final String ID_TEST_DEVICE_HASHED_ID = "testDeviceHashedId";

    public class ServiceUniConfigId{
        public final static String ID_APP_KEY = "appKey";
        public final static String ID_USE_UMP = "useUmp";
        public static final String ID_BANNER_POS_BOTTOM = "bannerPosBottom";
        public static final String ID_AD_QUALITY = "adQuality";
        public static final String ID_DEBUG = "debug";
    }
    /**
     * Null until startService; every forwarding method below checks it before use.
     */
    private IronSourceAds ads;
    private String appKey;
    private boolean useUmp;
    private boolean adQuality;
    private boolean isDebug;
    /**
     * Taken from the start parameters; a non-empty userId inside becomes the LevelPlay user id.
     */
    private JSONObject userData;

    @Override
    protected boolean initService(Application application) {
        // Missing keys give optString "" and optBoolean false, so a bare config means no UMP, no
        // ad quality, no debug and an empty app key.
        JSONObject config = getServiceConfig();
        appKey = config.optString(ServiceUniConfigId.ID_APP_KEY);
        useUmp = config.optBoolean(ServiceUniConfigId.ID_USE_UMP);
        adQuality = config.optBoolean(ServiceUniConfigId.ID_AD_QUALITY);
        isDebug = config.optBoolean(ServiceUniConfigId.ID_DEBUG);

        // Always reports success, since the opt getters fall back to defaults instead of throwing.
        return true;
    }

    @Override
    protected void startService(JSONObject initParams) {
        ads = new IronSourceAds(this);

        // Test-suite metadata is set before LevelPlay init so that showMediationDebugger can later
        // open the suite; integration validation runs here as well.
        if(isDebug){
            LevelPlay.setMetaData("is_test_suite", "enable");
            validateIntegration();
        }

        if(adQuality){
            IronSourceAdQuality.getInstance().initialize(UniConfig.getMainActivity(), appKey);
        }

        // Null params or a missing userData leave the field null, and startLevelPlay then inits
        // without a user id.
        userData = initParams == null ? null : initParams.optJSONObject("userData");

        // 开始流程
        initializeLevelPlay();
    }

    private void initializeLevelPlay() {
        if(useUmp){
            umpCheckPermission();
        }else {
            startLevelPlay();

        }

    }

    private void umpCheckPermission(){
        UniLog.d(TAG, "umpCheckPermission");
        IronSourceGoogleUMP ump = IronSourceGoogleUMP.getInstance();
        // Must come before canRequestAds below, which reads the ConsentInformation this call
        // stores.
        ump.init(UniConfig.getApp().getApplicationContext());
        JSONObject config = getServiceConfig();
        boolean testGdpr = config.optBoolean(ID_TEST_GDPR, false);
        String testDeviceHashedId = config.optString(ID_TEST_DEVICE_HASHED_ID);
        // Stored consent that already allows ads starts LevelPlay at once, below; the gathering
        // callback, which comes later, then has nothing left to do.
        final boolean storedConsentAllowsAds = ump.canRequestAds();
        // Without stored consent, this callback reports the outcome: error code and message with
        // cmpSuccess false, or cmpSuccess true, plus the current consent state.
        ump.gatherConsent(UniConfig.getMainActivity(), testGdpr, testDeviceHashedId, err -> {
            if(storedConsentAllowsAds){
                return;
            }
            Map<String, Object> cmpInfo = getPrivacyInfo();
            // An error does not end startup by itself; the canRequestAds check that follows
            // decides between starting LevelPlay and failing the start.
            if(err != null){
                UniLog.w(TAG, "gatherConsent error %d: %s", err.getErrorCode(), err.getMessage());
                cmpInfo.put("cmpSuccess", false);
                cmpInfo.put("cmpErrorCode", err.getErrorCode());
                cmpInfo.put("cmpErrorMsg", err.getMessage());
            }else{
                cmpInfo.put("cmpSuccess", true);
            }
            unityHandle(EVENT_IRONSOURCE_CMP_FLOW_GOT, cmpInfo);
            if(ump.canRequestAds()){
                startLevelPlay();
            }else{
                finishStart(false, "无权请求广告");
            }
        });
        // Runs as soon as gatherConsent returns, so with stored consent the event and LevelPlay
        // start do not wait for the consent update.
        if(storedConsentAllowsAds){
            Map<String, Object> privacyInfo = getPrivacyInfo();
            unityHandle(EVENT_IRONSOURCE_CMP_FLOW_GOT, privacyInfo);
            startLevelPlay();
        }
    }

    /**
     * Builds a fresh map each call, shaped as cmpOpRequired plus cmpConsentData holding
     * canRequestAds, so callers can add cmp fields freely.
     */
    private Map<String, Object> getPrivacyInfo() {
        Map<String, Object> privacyData = new HashMap<>();
        privacyData.put("cmpOpRequired", IronSourceGoogleUMP.getInstance().isPrivacyOptionsRequired());

        Map<String, Object> consentData = new HashMap<>();
        consentData.put("canRequestAds", IronSourceGoogleUMP.getInstance().canRequestAds());
        privacyData.put("cmpConsentData", consentData);
        return privacyData;
    }

    @Override
    public void onInitFailed(LevelPlayInitError levelPlayInitError) {
        UniLog.d(TAG, "初始化失败 error %s", levelPlayInitError);
        // Either init callback ends the start; the UMP path can also end it earlier with
        // finishStart(false, ...) when ads are not allowed.
        finishStart(false);
    }

    @Override
    public void onInitSuccess(LevelPlayConfiguration levelPlayConfiguration) {
        UniLog.d(TAG, "初始化成功");
        finishStart(true);
    }

    /**
     * Does nothing unless UMP is enabled; errors from the form are only logged.
     */
    public void showPrivacyOption() {
        if(!useUmp){
            return;
        }
        UniLog.d(TAG, "showPrivacyOption");
        IronSourceGoogleUMP ump = IronSourceGoogleUMP.getInstance();
        ump.showPrivacyOptionsForm(UniConfig.getMainActivity(), (FormError formError) ->{
            if(formError != null){
                UniLog.d(TAG, "showPrivacyOption err %d : %s", formError.getErrorCode(), formError.getMessage());
            }
        });
    }

    public void setHasUserConsent(boolean hasUserConsent) {
        LevelPlay.setConsent(hasUserConsent);
    }

    /**
     * LevelPlay metadata values are the strings "true" or "false", not booleans.
     */
    public void setDoNotSell(boolean doNotSell) {
        LevelPlay.setMetaData("do_not_sell", doNotSell ? "true" : "false");
    }

    public void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        LevelPlay.setMetaData("is_child_directed", isAgeRestrictedUser ? "true" : "false");
    }

    public void loadAd(int kindIndex, String adId){
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        // kindIndex is an AdKind ordinal, so 0 picks the first constant, and an index outside the
        // enum throws ArrayIndexOutOfBoundsException.
        IronSourceAds.AdKind kind = IronSourceAds.AdKind.values()[kindIndex];
        ads.loadAd(kind, adId);
    }

    public boolean isAdReady(String adId){
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return false;
        }
        return ads.isAdReady(adId);
    }

    public void showAd(String adId, String sceneName){
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        ads.showAd(adId, sceneName);
    }

    public void onResume(){
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        ads.onResume();
    }

    public void onPause(){
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        ads.onPause();
    }

    public void setBannerParams(JSONObject param) {
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        ads.setBannerParams(param);
    }

    public void setMRECParams(JSONObject param) {
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        ads.setMRECParams(param);
    }

    public void destroyAd(String adId) {
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        ads.destroyAd(adId);
    }

    public void hideAd(String adId) {
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        ads.hideAd(adId);
    }

    public void resumeAutoRefresh(String adId) {
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        ads.resumeAutoRefresh(adId);
    }

    public void pauseAutoRefresh(String adId) {
        if(ads == null){
            UniLog.d(TAG, "IronSource is not inited");
            return;
        }
        ads.pauseAutoRefresh(adId);
    }

    /**
     * Needs no ads check; it only opens the test suite on the main activity, which the debug
     * metadata set in startService enables.
     */
    public void showMediationDebugger() {
        LevelPlay.launchTestSuite(UniConfig.getMainActivity());
    }

    public String getAdViewLayout(String adId) {
        if(ads == null){
            UniLog.d(TAG, "IronSource getAdViewLayout");
            // An empty string stands for no layout when ads have not been built.
            return "";
        }
        return ads.getAdViewLayout(adId);
    }

    private void startLevelPlay(){
        UniLog.d(TAG, "startLevelPlay");

        String userId = null;
        if(userData != null){
            // The null fallback covers a missing userId, and the empty check below also skips an
            // empty one, so only a real id is set.
            userId = userData.optString("userId", null);
        }
        UniLog.d(TAG, "ironsource start userId %s", userId);
        LevelPlayInitRequest.Builder initRequestBuilder = new LevelPlayInitRequest.Builder(appKey);
        if(userId != null && !userId.isEmpty()){
            UniLog.d(TAG, "ironsource set userId %s", userId);
            initRequestBuilder.withUserId(userId);
        }
        LevelPlayInitRequest initRequest = initRequestBuilder.build();
        Activity activity = UniConfig.getMainActivity();
        // requireNonNull makes startup throw NullPointerException at once when there is no main
        // activity, instead of handing null to LevelPlay.
        LevelPlay.init(Objects.requireNonNull(activity), initRequest, this);
    }

    private void validateIntegration() {
        LevelPlay.validateIntegration(UniConfig.getMainActivity());
    }
}
