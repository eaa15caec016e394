package com.kw.unisdk.applovin;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.kw.unisdk.servicebasic.UniService;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wraps the AppLovin MAX SDK. initService only checks the config, startService initializes the
 * SDK, and completion is reported through finishStart.
 */
public class AppLovinService extends UniService {
    private static final String TAG = AppLovinService.class.getName();
    private String maxSdkKey;

    private AppLovinSdk sdk;
    private ApplovinAds ads;

    private boolean consentUmp;

    private String privacyPolicyUrl;
    private String termsServiceUrl;

    /**
     * Keys read from the service config JSON.
     */
    class ServiceUniConfigId {
        public static final String ID_SDK_KEY = "sdkKey";
        public static final String ID_DEBUG = "debug";
        public static final String ID_CONSENT_UMP_FLOW = "consentUMP";
        public static final String ID_PRIVACY_POLICY_URL = "privacyPolicyUrl";
        public static final String ID_TERMS_SERVICE_URL = "termsServiceUrl";
        public static final String ID_APP_CONTENT_URL = "appContentUrl";
        public static final String ID_BANNER_BG_COLOR = "bannerBgColor";
        public static final String ID_MREC_BG_COLOR = "mrecBgColor";
        public static final String ID_NATIVE_AD_PLACER = "nativeAdPlacer";
        public static final String ID_BANNER_POS_BOTTOM = "bannerPosBottom";

        public static final String ID_TEST_GDPR = "testGdpr";
        public static final String ID_TEST_DEVICE_HASHED_ID = "testDeviceHashedId";
    }

    /**
     * Event names passed to unityHandle.
     */
    public class AppLovinEvent {
        private static final String EVENT_APPLOVIN_CMP_FLOW_GOT = "OnApplovinCmpFlowGot";
    }

    @Override
    protected boolean initService(Application application) {
        JSONObject serviceConfig = getServiceConfig();
        // optString returns an empty string for a missing key, so the empty check also covers an
        // absent sdkKey.
        maxSdkKey = serviceConfig.optString(ServiceUniConfigId.ID_SDK_KEY);
        if (TextUtils.isEmpty(maxSdkKey)) {
            UniLog.e(TAG, "sdk key is empty");
            return false;
        }

        consentUmp = serviceConfig.optBoolean(ServiceUniConfigId.ID_CONSENT_UMP_FLOW);
        privacyPolicyUrl = serviceConfig.optString(ServiceUniConfigId.ID_PRIVACY_POLICY_URL);
        termsServiceUrl = serviceConfig.optString(ServiceUniConfigId.ID_TERMS_SERVICE_URL);

        // SettingConfig parses both URLs into URIs for the consent flow whenever consentUmp is
        // set, so the service refuses to start unless both are present.
        if (consentUmp && (TextUtils.isEmpty(privacyPolicyUrl) || TextUtils.isEmpty(termsServiceUrl))) {
            UniLog.e(TAG, "使用ump但没有配置对应的网址");
            return false;
        }

        return true;
    }

    @Override
    protected void startService(JSONObject configData) {
        initApplovin(configData);
    }

    private void initApplovin(JSONObject configData) {
        sdk = AppLovinSdk.getInstance(UniConfig.getMainActivity());
        ads = new ApplovinAds(this, sdk);

        AppLovinSdkInitializationConfiguration.Builder initConfigBuilder =
                AppLovinSdkInitializationConfiguration.builder(maxSdkKey, UniConfig.getMainActivity())
                        .setMediationProvider( "max" );

        // configData may be null; optString gives an empty string for a missing key, so only a
        // non-empty userSegment adds the segment collection.
        String userSegment = configData == null ? null : configData.optString("userSegment");

        if (!TextUtils.isEmpty(userSegment)) {
            initConfigBuilder.setSegmentCollection(
                    MaxSegmentCollection.builder().addSegment(
                            new MaxSegment( 849,
                                    Arrays.asList( 1, 3 ) ) ).build() ).build();
        }

        // userData is optional; when it is absent no user id is set here.
        JSONObject userConfig = configData != null ? configData.optJSONObject("userData") : null;
        // Settings are applied before initialize so the user id and the terms and privacy flow are
        // already set when the SDK starts.
        SettingConfig(userConfig);

        sdk.initialize(initConfigBuilder.build(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Success is taken from sdk.isInitialized() rather than assumed from the callback;
                // the same flag feeds cmpSuccess and finishStart.
                boolean ok = sdk.isInitialized();

                // The CMP event is sent only when the UMP flow is enabled, and always before
                // finishStart.
                if (consentUmp) {
                    Map<String, Object> info = getPrivacyInfo(configuration);
                    info.put("cmpSuccess", ok);

                    unityHandle(AppLovinEvent.EVENT_APPLOVIN_CMP_FLOW_GOT, info);
                }

                Map<String, Object> sdkInitInfo = new HashMap<>();
                sdkInitInfo.put("countryCode", configuration.getCountryCode());
                sdkInitInfo.put("isTestModeEnabled", configuration.isTestModeEnabled());

                finishStart(ok, sdkInitInfo);
            }
        });


        // Verbose logging and the creative debugger both follow the one debug flag and are set
        // right after initialize is called.
        boolean verboseLog = getServiceConfig().optBoolean(ServiceUniConfigId.ID_DEBUG);
        sdk.getSettings().setVerboseLogging(verboseLog);
        sdk.getSettings().setCreativeDebuggerEnabled(verboseLog);
    }

    public void setHasUserConsent(boolean hasUserConsent) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent);
    }

    public void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
    }

    public void setDoNotSell(boolean doNotSell) {
        AppLovinPrivacySettings.setDoNotSell(doNotSell);
    }

    public void setAdAudioMute(boolean mute) {
        // sdk is null until startService, so settings changed before then are not applied.
        if (sdk != null) {
            sdk.getSettings().setMuted(mute);
        }
    }

    public void setExtraParameter(String key, String value) {
        if (sdk != null) {
            sdk.getSettings().setExtraParameter(key, value);
        }
    }

    public void setUserId(String userId) {
        if (sdk != null) {
            UniLog.d(TAG, "setUserId %s", userId);
            sdk.getSettings().setUserIdentifier(userId);
        }
    }

    public void showCreativeDebugger() {
        if (sdk != null) {
            sdk.showCreativeDebugger();
        }
    }

    public void showMediationDebugger() {
        if (sdk != null) {
            sdk.showMediationDebugger();
        }
    }

    public void showCmpForExistingUser() {
        if (sdk != null) {
            AppLovinCmpService cmpService = sdk.getCmpService();
            cmpService.showCmpForExistingUser(UniConfig.getMainActivity(), new AppLovinCmpService.OnCompletedListener() {
                @Override
                public void onCompleted(final AppLovinCmpError error) {
                    // A null error means the CMP completed; failures are only logged with the
                    // error code, CMP code and message.
                    if (error != null) {
                        UniLog.d(TAG, "showCmpForExistingUser err %d:%d:%s", error.getCode().getValue(),
                                error.getCmpCode(), error.getCmpMessage());
                    }
                }
            });
        }
    }

    public void activateAdLoad(int adKind, String appLovinAdUnitId) {
        // ads stays null until startService runs; ad calls made before then are logged and
        // dropped.
        if (ads == null) {
            UniLog.d(TAG, "applovin is not inited");
            return;
        }
        // adKind is an AdKind ordinal; any value outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException instead of being logged.
        ApplovinAds.AdKind ad = ApplovinAds.AdKind.values()[adKind];
        ads.activateAdLoad(ad, appLovinAdUnitId);
    }

    public void setAdExtra(int adKind, String appLovinAdUnitId, String key, String value) {
        if (ads == null) {
            UniLog.d(TAG, "applovin is not inited");
            return;
        }
        ApplovinAds.AdKind ad = ApplovinAds.AdKind.values()[adKind];
        ads.setExtraParameter(ad, appLovinAdUnitId, key, value);
    }

    public boolean isAdReady(String appLovinAdUnitId) {
        if (ads == null) {
            UniLog.d(TAG, "applovin is not inited");
            return false;
        }
        return ads.isAdReady(appLovinAdUnitId);
    }

    public void showAd(String appLovinAdUnitId, String placement, String customData) {
        if (ads == null) {
            UniLog.d(TAG, "applovin is not inited");
            return;
        }
        ads.showAd(appLovinAdUnitId, placement, customData);
    }

    public void destroyAd(String appLovinAdUnitId) {
        if (ads == null) {
            UniLog.d(TAG, "applovin destroy AdView");
            return;
        }
        ads.destroyAd(appLovinAdUnitId);
    }

    public void stopAutoRefresh(String appLovinAdUnitId) {
        if (ads == null) {
            UniLog.d(TAG, "applovin stopAutoRefresh AdView");
            return;
        }
        ads.stopAutoRefresh(appLovinAdUnitId);
    }

    public void startAutoRefresh(String appLovinAdUnitId) {
        if (ads == null) {
            UniLog.d(TAG, "applovin startAutoRefresh AdView");
            return;
        }
        ads.startAutoRefresh(appLovinAdUnitId);
    }

    public void hideAdView(String appLovinAdUnitId) {
        if (ads == null) {
            UniLog.d(TAG, "applovin hide AdView");
            return;
        }

        ads.hideAdView(appLovinAdUnitId);
    }

    public String getAdViewLayout(String appLovinAdUnitId) {
        if (ads == null) {
            UniLog.d(TAG, "applovin getAdViewLayout");
            // Returns an empty layout string rather than null before the SDK is started.
            return "";
        }

        return ads.getAdViewLayout(appLovinAdUnitId);
    }

    /**
     * nativeAd
     */
    public void renderNativeAd(String adUnitId, JSONObject configInfo){
        if(ads == null){
            UniLog.d(TAG, "applovin没有初始化");
            return;
        }

        ads.renderNativeAd(adUnitId, configInfo);
    }

    /**
     * nativeAd
     */
    public void loadNativeAd(String adUnitId, JSONObject configInfo){
        if(ads == null){
            UniLog.d(TAG, "applovin没有初始化");
            return;
        }

        ads.loadNativeAd(adUnitId, configInfo);
    }

    /**
     * 展示nativeAd
     */
    public void nativeAdShowNext(String adUnitId){
        if(ads == null){
            UniLog.d(TAG, "applovin没有初始化");
            return;
        }

        ads.nativeAdShowNext(adUnitId);
    }

    private void SettingConfig(JSONObject userConfig) {
        final AppLovinSdkSettings settings = AppLovinSdk.getInstance(UniConfig.getMainActivity()).getSettings();

        //User
        if (userConfig != null) {
            settings.setUserIdentifier(userConfig.optString("userId"));
        }

        // The flow is switched on or off explicitly from consentUmp, so a disabled config also
        // clears it.
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(consentUmp);
        if (consentUmp) {
            settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri( Uri.parse(privacyPolicyUrl) );
            settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri( Uri.parse(termsServiceUrl) );

            //Test GDPR
            JSONObject serviceConfig = getServiceConfig();
            boolean testGdpr = serviceConfig.optBoolean(ServiceUniConfigId.ID_TEST_GDPR, false);
            String testDeviceHashedId = serviceConfig.optString(ServiceUniConfigId.ID_TEST_DEVICE_HASHED_ID);
            // The GDPR debug geography is forced only when testGdpr is true and a hashed test
            // device id is given; the id goes to the SDK as an extra parameter.
            if (testGdpr && !TextUtils.isEmpty(testDeviceHashedId)) {
                settings.getTermsAndPrivacyPolicyFlowSettings().setDebugUserGeography(
                        AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR);

                settings.setExtraParameter("google_test_device_hashed_id", testDeviceHashedId);
            }
        }


    }

    private Map<String, Object> getPrivacyInfo(AppLovinSdkConfiguration configuration) {
        Map<String, Object> info = new HashMap<>();
        // True only when the SDK reports the GDPR geography; every other geography gives false.
        info.put("cmpOpRequired", configuration.getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR);
        Map<String, Object> consentData = new HashMap<>();
        // The enum ordinal is sent, so receivers of cmpConsentData must follow the declaration
        // order of ConsentFlowUserGeography; reordering that enum changes the numbers.
        consentData.put("consentFlowUserGeography", configuration.getConsentFlowUserGeography().ordinal());
        info.put("cmpConsentData", consentData);
        return info;
    }
}
