/*
 * Bridges LevelPlay mediation ads to the game layer. It keeps one wrapper per ad unit id, forwards
 * load, show, hide, refresh and destroy requests to that wrapper, and turns each SDK callback into
 * a named event with a parameter map passed to service.unityHandle. Every SDK ad object this class
 * creates is given this instance as its listener, so callbacks come back here and are matched to
 * their wrapper through the ads map by ad unit id. Banner and MREC views are sized from JSON
 * params that must be set before those units are first loaded, and are then attached to the main
 * activity's content on the main thread. The impression listener is registered in the constructor
 * and stays active until removeImpressionListener is called.
 */
package com.kw.unisdk.ironsource;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.UniExecutors;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A single instance listens for rewarded, interstitial, banner and native callbacks and for global
 * impression data, so every event reaches the handler through the same few methods.
 */
public class IronSourceAds implements
        LevelPlayRewardedAdListener,
        LevelPlayInterstitialAdListener,
        LevelPlayBannerAdViewListener,
        ImpressionDataListener,
        LevelPlayNativeAdListener {
    private static final String TAG = IronSourceAds.class.getName();
    /**
     * Keyed by ad unit id. An entry is added only by retrieveAd, the first time loadAd sees an
     * unknown id, and removed only by destroyAd. The synchronized wrapper makes each single get,
     * put or remove atomic.
     */
    private final Map<String, IronSourceAdObj> ads = Collections.synchronizedMap(new HashMap<>());

    /**
     * Ordinals are sent as "adKind" in event maps, so reordering these constants changes the
     * numbers receivers get; for example REWARDED is 3 and NATIVE is 5.
     */
    enum AdKind {
        UNKNOW,
        BANNER,
        INTERSTITIAL,
        REWARDED,
        MREC,
        NATIVE
    }

    /**
     * Passed around as ordinal ints: TopCenter is 0, BottomCenter is 1 and Center is 2.
     */
    enum AdViewPosition {
        TopCenter,
        BottomCenter,
        Center
    }

    private IronSourceService service;
    /**
     * Shared by all banner and MREC views, so the last setAdView call decides it. The hierarchy
     * listener re-applies it whenever a child is added to any of those views.
     */
    private int mBannerAdViewVisibilityState = View.INVISIBLE;

    /**
     * Registering here means onImpressionSuccess fires for impressions from the moment this object
     * exists, including for units never loaded through it.
     */
    public IronSourceAds(IronSourceService service) {
        this.service = service;
        IronSource.addImpressionDataListener(this);
    }

    public void removeImpressionListener() {
        IronSource.removeImpressionDataListener(this);
    }

    /**
     * Only the first call for a unit id decides its kind, because later calls reuse the cached
     * wrapper and ignore adKind. UNKNOW yields no wrapper, so nothing is loaded.
     */
    public void loadAd(AdKind adKind, String unitId) {
        UniLog.d(TAG, "load ad format=%s unitId=%s", adKind, unitId);
        IronSourceAdObj adObj = retrieveAd(adKind, unitId);
        if (adObj == null) {
            return;
        }
        adObj.loadAd();
    }

    /**
     * Never creates a wrapper: unit ids not yet loaded, or already destroyed, report false.
     */
    public boolean isAdReady(String adUnitId) {
        IronSourceAdObj ad = ads.get(adUnitId);
        if (ad == null) {
            return false;
        }

        return ad.isReady();
    }

    /**
     * Unknown or not-ready units only log a warning. The main activity is read at call time, so it
     * must already be set.
     */
    public void showAd(String adUnitId, String placement) {
        UniLog.d(TAG, "try show ad :%s", adUnitId);
        IronSourceAdObj ad = ads.get(adUnitId);
        if (ad == null || !ad.isReady()) {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
            return;
        }
        Activity activity = UniConfig.getMainActivity();
        ad.showAd(placement, activity);
    }

    /**
     * Like the other per-unit commands, this only acts on units whose wrapper reports ready.
     */
    public void destroyAd(String adUnitId){
        UniLog.d(TAG, "try banner destroy ad :%s", adUnitId);
        IronSourceAdObj ad = ads.get(adUnitId);
        if (ad == null || !ad.isReady()) {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
            return;
        }

        UniExecutors.getInstance().mainThreadExecute(new Runnable() {
            @Override
            public void run() {
                // The map is filled before destroy() so the kind is read while the wrapper is
                // still intact. Destroying, removing from the map and sending EVENT_AD_DESTROY run
                // together on the main thread, so a later loadAd for the same id builds a fresh
                // wrapper.
                Map<String, Object> retParams = new HashMap<>();
                retParams.put("adUnitId", adUnitId);
                retParams.put("adKind", ad.getKind().ordinal());
                ad.destroy();

                ads.remove(adUnitId);
                service.unityHandle(AdsDefine.EVENT_AD_DESTROY, retParams);
            }
        });

    }

    public void hideAd(String adUnitId) {
        UniLog.d(TAG, "try hideAd :%s", adUnitId);
        IronSourceAdObj ad = ads.get(adUnitId);
        // Same gate as showAd: unknown or not-ready units are logged and skipped.
        if (ad == null || !ad.isReady()) {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
            return;
        }
        Activity activity = UniConfig.getMainActivity();
        ad.hideAd(activity);
    }

    public void resumeAutoRefresh(String adUnitId) {
        UniLog.d(TAG, "try resumeAutoRefresh ad :%s", adUnitId);
        IronSourceAdObj ad = ads.get(adUnitId);
        // Refresh control is delegated to the wrapper, which decides what it means for its kind.
        if (ad == null || !ad.isReady()) {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
            return;
        }
        ad.resumeAutoRefresh();
    }

    public void pauseAutoRefresh(String adUnitId) {
        UniLog.d(TAG, "try pauseAutoRefresh ad :%s", adUnitId);
        IronSourceAdObj ad = ads.get(adUnitId);
        if (ad == null || !ad.isReady()) {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
            return;
        }
        ad.pauseAutoRefresh();
    }

    /**
     * Forwards activity lifecycle to the SDK using the current main activity.
     */
    public void onResume () {
        IronSource.onResume(UniConfig.getMainActivity());
    }

    public void onPause () {
        IronSource.onPause(UniConfig.getMainActivity());
    }

    // region Params
    private JSONObject bannerParams;
    /**
     * Read only in createAdObj when a banner wrapper is first built, so it must be set before the
     * first loadAd of a banner unit; later changes leave existing views untouched.
     */
    public void setBannerParams(JSONObject params) {
        bannerParams = params;
    }
    private JSONObject mrecParams;
    /**
     * Same rule as bannerParams, but for MREC units.
     */
    public void setMRECParams(JSONObject params) {
        mrecParams = params;
    }
    // endregion

    public String getAdViewLayout(String adUnitId){
        // Returns an empty string for unknown or not-ready units; otherwise returns the wrapper's
        // own layout string.
        UniLog.d(TAG, "get AdView Layout :%s", adUnitId);
        IronSourceAdObj ad = ads.get(adUnitId);
        if (ad == null || !ad.isReady()) {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
            return "";
        }
        return ad.getAdViewLayout();
    }

    /**
     * These strings are the event names passed as the first argument to unityHandle, and receivers
     * match on them exactly.
     */
    private class AdsDefine {
        public static final String EVENT_AD_LOADED = "OnAdLoaded";
        public static final String EVENT_AD_LOAD_FAILED = "OnAdLoadFailed";
        public static final String EVENT_AD_CLOSED = "OnAdClosed";
        public static final String EVENT_AD_REWARD = "OnAdReward";
        public static final String EVENT_AD_CLICKED = "OnAdClicked";
        public static final String EVENT_AD_DISPLAYED = "OnAdDisplayed";
        public static final String EVENT_AD_DISPLAY_FAILED = "OnAdDisplayFailed";
        public static final String EVENT_AD_REVENUE_PAID = "OnAdRevenuePaid";
        public static final String EVENT_AD_COLLAPSED = "OnAdCollapsed";
        public static final String EVENT_AD_DESTROY = "OnAdDestroy";

    }
    // region LevelPlayRewardedAdListener LevelPlayInterstitialAdListener

    @Override
    public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
        // Shared by the rewarded, interstitial and banner listener interfaces, so clicks from all
        // three arrive here.
        service.unityHandle(AdsDefine.EVENT_AD_CLICKED, getAdBasicInfo(levelPlayAdInfo));
    }

    @Override
    public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
        // The wrapper is told about the close before the event is sent, so a handler reacting to
        // OnAdClosed sees the wrapper's updated state.
        IronSourceAdObj obj = ads.get(levelPlayAdInfo.getAdUnitId());
        if (obj != null) {
            obj.onAdClosed();
        }
        service.unityHandle(AdsDefine.EVENT_AD_CLOSED, getAdBasicInfo(levelPlayAdInfo));
    }

    @Override
    public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
        // Here the event goes out first and the wrapper hook runs after it, which is the reverse
        // of onAdClosed.
        UniLog.d(TAG, "onAdDisplayFailed %s", levelPlayAdError);
        Map<String, Object> retParams = getAdBasicInfo(levelPlayAdInfo);
        retParams.put("error", getErrorInfo(levelPlayAdError));
        service.unityHandle(AdsDefine.EVENT_AD_DISPLAY_FAILED, retParams);
        IronSourceAdObj obj = ads.get(levelPlayAdInfo.getAdUnitId());
        if (obj != null) {
            obj.onAdDisplayFailed();
        }
    }

    @Override
    public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
        service.unityHandle(AdsDefine.EVENT_AD_DISPLAYED, getAdBasicInfo(levelPlayAdInfo));
    }

    @Override
    public void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
        UniLog.d(TAG, "onAdInfoChanged");
    }

    @Override
    public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
        // The error carries only the unit id, so "adKind" is added only when a cached wrapper
        // exists; for an uncached unit the map has no kind.
        UniLog.d(TAG, "onAdLoadFailed %s", levelPlayAdError.getAdUnitId());
        Map<String, Object> retParams = new HashMap<>();
        retParams.put("adUnitId", levelPlayAdError.getAdUnitId());
        retParams.put("error", getErrorInfo(levelPlayAdError));

        IronSourceAdObj adObj = ads.get(levelPlayAdError.getAdUnitId());
        if (adObj != null) {
            retParams.put("adKind", adObj.getKind().ordinal());
        }
        service.unityHandle(AdsDefine.EVENT_AD_LOAD_FAILED, retParams);

        if (adObj != null) {
            adObj.onAdLoadFailed();
        }
    }

    @Override
    public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
        // The event is sent before the wrapper learns of the load, so isAdReady may still report
        // the old state inside the handler.
        UniLog.d(TAG, "onAdLoaded %s", levelPlayAdInfo.getAdUnitId());
        service.unityHandle(AdsDefine.EVENT_AD_LOADED, getAdBasicInfo(levelPlayAdInfo));
        IronSourceAdObj adObj = ads.get(levelPlayAdInfo.getAdUnitId());
        if (adObj != null) {
            adObj.onAdLoaded();
        }
    }

    @Override
    public void onAdRewarded(LevelPlayReward levelPlayReward, LevelPlayAdInfo levelPlayAdInfo) {
        // The reward name and amount are added on top of the basic info map as "rewardLabel" and
        // "rewardAmount".
        UniLog.d(TAG, "onAdRewarded %s", levelPlayAdInfo.getAdUnitId());
        Map<String, Object> retParams = getAdBasicInfo(levelPlayAdInfo);
        retParams.put("rewardLabel", levelPlayReward.getName());
        retParams.put("rewardAmount", levelPlayReward.getAmount());
        service.unityHandle(AdsDefine.EVENT_AD_REWARD, retParams);
    }

    // endregion

    // region LevelPlayBannerAdViewListener

    @Override
    public void onAdCollapsed(LevelPlayAdInfo levelPlayAdInfo) {
        UniLog.d(TAG, "banner on ad collapsed");
        // Sent only for banner views; it uses the same basic info map as the other events.
        service.unityHandle(AdsDefine.EVENT_AD_COLLAPSED, getAdBasicInfo(levelPlayAdInfo));
    }

    // endregion

    // region ImpressionDataListener
    @Override
    public void onImpressionSuccess(ImpressionData data) {
        // The kind comes from the cached wrapper when there is one. Otherwise it is derived from
        // the format with a null size, so for an uncached unit a "banner" format reports BANNER
        // (1) even if the unit is an MREC.
        Map<String, Object> retParams = new HashMap<>();
        retParams.put("adUnitId", data.getMediationAdUnitId());
        retParams.put("adUnitName", data.getMediationAdUnitName());
        IronSourceAdObj obj = ads.get(data.getMediationAdUnitId());
        if (obj != null) {
            retParams.put("adKind", obj.getKind().ordinal());
        } else {
            retParams.put("adKind", getAdKind(data.getAdFormat(), null).ordinal());
        }

        retParams.put("adFormat", data.getAdFormat());
        retParams.put("placement", data.getPlacement());
        retParams.put("auctionId", data.getAuctionId());
        retParams.put("country", data.getCountry());
        retParams.put("ab", data.getAb());
        retParams.put("segmentName", data.getSegmentName());
        retParams.put("networkName", data.getAdNetwork());
        retParams.put("instanceName", data.getInstanceName());
        retParams.put("instanceId", data.getInstanceId());
        retParams.put("revenue", data.getRevenue());
        retParams.put("revenuePrecision", data.getPrecision());
        retParams.put("encryptedCPM", data.getEncryptedCPM());

        UniLog.d(TAG, "ironSource ad revenue %s", data.getRevenue());
        // Each impression is reported as a revenue event carrying the SDK's revenue and precision
        // values.
        service.unityHandle(AdsDefine.EVENT_AD_REVENUE_PAID, retParams);
    }
    // endregion



    private String mNativeUnitId;
    // region LevelPlayNativeAdListener
    @Override
    public void onAdClicked(LevelPlayNativeAd levelPlayNativeAd, AdInfo adInfo) {
        // Native callbacks carry AdInfo rather than LevelPlayAdInfo, so they use the native info
        // map.
        service.unityHandle(AdsDefine.EVENT_AD_CLICKED, getNativeAdBasicInfo(adInfo));
    }

    @Override
    public void onAdImpression(LevelPlayNativeAd levelPlayNativeAd, AdInfo adInfo) {
        // Native impressions are reported as revenue events, just as onImpressionSuccess reports
        // them for the other formats.
        service.unityHandle(AdsDefine.EVENT_AD_REVENUE_PAID, getNativeAdBasicInfo(adInfo));
    }

    @Override
    public void onAdLoaded(LevelPlayNativeAd levelPlayNativeAd, AdInfo adInfo) {
        UniLog.d(TAG, "onAdLoaded %s", adInfo.getAdUnit());
        service.unityHandle(AdsDefine.EVENT_AD_LOADED, getNativeAdBasicInfo(adInfo));
        IronSourceAdObj adObj = ads.get(adInfo.getAdUnit());
        if (adObj != null) {
            // The loaded native ad object is handed to the wrapper so that it can be shown later.
            adObj.onNativeAdLoaded(levelPlayNativeAd);
        }
    }

    @Override
    public void onAdLoadFailed(LevelPlayNativeAd levelPlayNativeAd, IronSourceError ironSourceError) {
        Map<String, Object> retParams = new HashMap<>();
        // Native failure callbacks carry no unit id, so the id recorded by the last NATIVE
        // creation is used. With several native units, every failure is reported against the most
        // recently created one.
        retParams.put("adUnitId", mNativeUnitId);
        retParams.put("error", new HashMap<String, Object>() {
            {
                put("errorCode", ironSourceError.getErrorCode());
                put("errorMsg", ironSourceError.getErrorMessage());
            }
        });

        IronSourceAdObj adObj = ads.get(mNativeUnitId);
        if (adObj != null) {
            retParams.put("adKind", adObj.getKind().ordinal());
        }
        service.unityHandle(AdsDefine.EVENT_AD_LOAD_FAILED, retParams);
        if (adObj != null) {
            adObj.onNativeAdLoadFailed();
        }
    }

    // endregion

    private AdKind getAdKind(String adFormat, LevelPlayAdSize size) {
        // Both "banner" and "leader" formats are told apart by size description: MEDIUM_RECTANGLE
        // gives MREC, and anything else, including a null size, gives BANNER. For example "leader"
        // with a null size gives BANNER, and any unlisted format gives UNKNOW.
        if ("banner".equals(adFormat) || "leader".equals(adFormat)){
            if (size != null && size.getDescription().equals("BANNER")) {
                return AdKind.BANNER;
            } else if (size != null && size.getDescription().equals("MEDIUM_RECTANGLE")) {
                return AdKind.MREC;
            } else {
                return AdKind.BANNER;
            }
        } else if ("interstitial".equals(adFormat)) {
            return AdKind.INTERSTITIAL;
        } else if ("rewarded_video".equals(adFormat)) {
            return AdKind.REWARDED;
        } else if ("native".equals(adFormat)) {
            return AdKind.NATIVE;
        }
        return AdKind.UNKNOW;
    }

    private IronSourceAdObj retrieveAd(AdKind kind, String adUnitId) {
        // A new wrapper is cached only when createAdObj returns one, so an unsupported kind is
        // retried and logged on every call and is never stored.
        IronSourceAdObj adObj = ads.get(adUnitId);
        UniLog.d(TAG, "retrieveAd Ad kind:%s,unitId %s, ad %s", kind, adUnitId, adObj);
        if (adObj == null) {
            IronSourceAdObj ad = createAdObj(kind, adUnitId);
            if (ad != null) {
                ads.put(adUnitId, ad);
            }
            return ad;
        } else {
            return adObj;
        }
    }

    private IronSourceAdObj createAdObj(AdKind kind, String unitId) {
        // Each SDK object gets this instance as its listener, which is how its callbacks reach the
        // shared handlers above.
        IronSourceAdObj ad = null;
        switch (kind) {
            case REWARDED:
                LevelPlayRewardedAd rewardedAd = new LevelPlayRewardedAd(unitId);
                rewardedAd.setListener(this);
                ad = new IronSourceAdObj(kind, rewardedAd);
                break;

            case INTERSTITIAL:
                LevelPlayInterstitialAd interstitialAd = new LevelPlayInterstitialAd(unitId);
                interstitialAd.setListener(this);
                ad = new IronSourceAdObj(kind, interstitialAd);
                break;

            case BANNER:
                // The view is created against the main activity, which must be set before a banner
                // unit is loaded.
                LevelPlayBannerAdView bannerAdView = new LevelPlayBannerAdView(UniConfig.getMainActivity(), unitId);

                // The config flag picks the edge: true gives BottomCenter, and false or a missing
                // key (optBoolean defaults to false) gives TopCenter.
                AdViewPosition position = service.getServiceConfig().optBoolean(IronSourceService.ServiceUniConfigId.ID_BANNER_POS_BOTTOM) ?
                        AdViewPosition.BottomCenter : AdViewPosition.TopCenter;
                setAdView(bannerAdView, bannerParams, position.ordinal());
                bannerAdView.setBannerListener(this);

                ad = new IronSourceAdObj(kind, bannerAdView);
                break;

            case MREC:
                LevelPlayBannerAdView mrecAdView = new LevelPlayBannerAdView(UniConfig.getMainActivity(), unitId);
                // MREC views always use the Center position and take their settings from
                // mrecParams.
                setAdView(mrecAdView, mrecParams, AdViewPosition.Center.ordinal());
                mrecAdView.setBannerListener(this);

                ad = new IronSourceAdObj(kind, mrecAdView);
                break;

            case NATIVE:
                // The builder gets no unit id, so the id is kept separately in mNativeUnitId for
                // failure reporting.
                LevelPlayNativeAd nativeAd =
                        new LevelPlayNativeAd.Builder()
                                .build();
                mNativeUnitId = unitId;
                nativeAd.setListener(this);
                ad = new IronSourceAdObj(kind, nativeAd);
                break;
            default:
                UniLog.w(TAG, "create Ad format:%s,unitId %s is null", kind, unitId);
                break;
        }
        return ad;
    }

    /**
     * The kind here is derived from the SDK's format and size, not from the cached wrapper, so it
     * reflects what the SDK reports for this callback.
     */
    private Map<String, Object> getAdBasicInfo(LevelPlayAdInfo levelPlayAdInfo) {
        Map<String, Object> retParams = new HashMap<>();
        retParams.put("adUnitId", levelPlayAdInfo.getAdUnitId());
        retParams.put("adUnitName", levelPlayAdInfo.getAdUnitName());
        retParams.put("adKind", getAdKind(levelPlayAdInfo.getAdFormat(), levelPlayAdInfo.getAdSize()).ordinal());

        // Holds a JSON string of the size, or null when the SDK gives no size, as it may for
        // full-screen formats.
        retParams.put("adSize", adSizeToString(levelPlayAdInfo.getAdSize()));
        retParams.put("adFormat", levelPlayAdInfo.getAdFormat());
        retParams.put("placement", levelPlayAdInfo.getPlacementName());
        retParams.put("auctionId", levelPlayAdInfo.getAuctionId());
        retParams.put("country", levelPlayAdInfo.getCountry());
        retParams.put("ab", levelPlayAdInfo.getAb());
        retParams.put("segmentName", levelPlayAdInfo.getSegmentName());
        retParams.put("networkName", levelPlayAdInfo.getAdNetwork());
        retParams.put("instanceName", levelPlayAdInfo.getInstanceName());
        retParams.put("instanceId", levelPlayAdInfo.getInstanceId());
        retParams.put("revenue", levelPlayAdInfo.getRevenue());
        retParams.put("revenuePrecision", levelPlayAdInfo.getPrecision());
        retParams.put("encryptedCPM", levelPlayAdInfo.getEncryptedCPM());
        return retParams;
    }


    private Map<String, Object> getNativeAdBasicInfo(AdInfo adInfo) {
        // Unlike the basic info map, this one has no "adUnitName", "adSize" or "adFormat", its
        // kind is always NATIVE and its placement is always an empty string.
        Map<String, Object> retParams = new HashMap<>();
        retParams.put("adUnitId", adInfo.getAdUnit());
        retParams.put("adKind", AdKind.NATIVE.ordinal());

        retParams.put("placement", "");
        retParams.put("auctionId", adInfo.getAuctionId());
        retParams.put("country", adInfo.getCountry());
        retParams.put("ab", adInfo.getAb());
        retParams.put("segmentName", adInfo.getSegmentName());
        retParams.put("networkName", adInfo.getAdNetwork());
        retParams.put("instanceName", adInfo.getInstanceName());
        retParams.put("instanceId", adInfo.getInstanceId());
        retParams.put("revenue", adInfo.getRevenue());
        retParams.put("revenuePrecision", adInfo.getPrecision());
        retParams.put("encryptedCPM", adInfo.getEncryptedCPM());
        return retParams;
    }

    private static String adSizeToString(LevelPlayAdSize adSize) {
        // Returns a JSON string with description, width and height. If a put throws, the partly
        // filled object is still returned as a string.
        if (adSize == null) return null;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("description", adSize.getDescription());
            jsonObject.put("width", adSize.getWidth());
            jsonObject.put("height", adSize.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private Map<String, Object> getErrorInfo(LevelPlayAdError levelPlayAdError) {
        // The double-brace form builds an anonymous HashMap subclass that holds just the code and
        // the message.
        return new HashMap<String, Object>() {
            {
                put("errorCode", levelPlayAdError.getErrorCode());
                put("errorMsg", levelPlayAdError.getErrorMessage());
            }
        };
    }

    private void setAdView(LevelPlayBannerAdView adView, JSONObject adParams, int position) {
        // Without params, the view keeps the SDK defaults and is never positioned or added to the
        // activity content, because setPosition is only reached at the end of this method.
        if (adParams == null) {
            UniLog.e(TAG, "createBannerAd Error bannerParams is null");
            return;
        }
        // Missing keys fall back to JSONObject defaults: an empty string, 0 or false. An absent
        // displayOnLoad therefore leaves the view GONE.
        String adSize = adParams.optString("sizeDescription");
        int adSizeWidth = adParams.optInt("sizeWidth");
        int adSizeHeight = adParams.optInt("sizeHeight");
         int customWidth = adParams.optInt("customWidth");
        String placementName = adParams.optString("placementName");
        boolean displayOnLoad = adParams.optBoolean("displayOnLoad");
        boolean respectSafeArea = adParams.optBoolean("respectSafeArea");

        // An empty or unrecognized size string makes getAdSize return null, and the view then
        // keeps the SDK default size.
        LevelPlayAdSize size = getAdSize(adSize, adSizeWidth, adSizeHeight, customWidth);
        if (size != null) {
            adView.setAdSize(size);
        }
        if (!placementName.isEmpty()) {
            adView.setPlacementName(placementName);
        }

        adView.setBackgroundColor(Color.TRANSPARENT);
        // The choice is also stored in the shared field so the hierarchy listener can re-apply it
        // after the SDK adds content, which otherwise might come up with a different visibility.
        if (displayOnLoad) {
            adView.setVisibility(View.VISIBLE);
            mBannerAdViewVisibilityState = View.VISIBLE;
        } else {
            adView.setVisibility(View.GONE);
            mBannerAdViewVisibilityState = View.GONE;
        }

        if (respectSafeArea) {
            // Only on API 28 and above: the view is laid out fullscreen and the system window
            // insets are applied as padding, so its content stays clear of the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                adView.setFitsSystemWindows(true);
                adView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                adView.setOnApplyWindowInsetsListener((v, insets) -> {
                    if (insets != null) {
                        adView.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                    }
                    return insets;
                });
            }
        }
        // Attaching and gravity are done on the main thread; see setPosition.
        setPosition(adView, position);
    }

    private LevelPlayAdSize getAdSize(String adSize, int adSizeWidth, int adSizeHeight, int customWidth) {
        LevelPlayAdSize size = null;
        // Matching ignores case. CUSTOM uses sizeWidth and sizeHeight from the params, and other
        // names map to the SDK's fixed sizes.
        if (adSize.equalsIgnoreCase("CUSTOM")) {
            size = LevelPlayAdSize.createCustomSize(adSizeWidth, adSizeHeight);
        } else if (adSize.equalsIgnoreCase("BANNER")) {
            size = LevelPlayAdSize.BANNER;
        } else if (adSize.equalsIgnoreCase("MEDIUM_RECTANGLE")) {
            size = LevelPlayAdSize.MEDIUM_RECTANGLE;
        } else if (adSize.equalsIgnoreCase("LARGE")) {
            size = LevelPlayAdSize.LARGE;
        } else if (adSize.equalsIgnoreCase("LEADERBOARD")) {
            size = LevelPlayAdSize.LEADERBOARD;
        } else if (adSize.equalsIgnoreCase("ADAPTIVE")) {
            // ADAPTIVE with a customWidth of 0 or less uses the screen width in dp; for example,
            // 1080 px at density 3.0 gives 360.
            if (customWidth <= 0) {
                customWidth = (int)getDeviceScreenWidth();
            }
            size = LevelPlayAdSize.createAdaptiveAdSize(UniConfig.getMainActivity(), customWidth);
        }
        return size;
    }

    private float getDeviceScreenWidth() {
        // Returns 0 when there is no activity, window manager or display, in which case the
        // adaptive size is requested with width 0. The caller truncates the fractional dp value
        // with an int cast.
        float result = 0f;
        if (UniConfig.getMainActivity()!= null) {
            WindowManager wm = UniConfig.getMainActivity().getWindowManager();
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    final DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    result = metrics.widthPixels / metrics.density;
                }
            }
        }
        return result;
    }

    private void setPosition(LevelPlayBannerAdView bannerAdView, int position) {
        UniExecutors.getInstance().mainThreadExecute(new Runnable() {
            @Override
            public void run() {
                // The view is attached only once, full width and wrap-content height.
                // addContentView gives it FrameLayout params, which setPositionInternal later
                // casts.
                if (bannerAdView.getParent() == null) {
                    FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    UniConfig.getMainActivity().addContentView(bannerAdView, layoutParam);
                }
                setPositionInternal(bannerAdView, position, 0, 0);
                // When the SDK adds a child, such as a loaded creative, the stored visibility is
                // re-applied and a layout is requested, posted to the main thread so that it runs
                // after the add completes.
                bannerAdView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                            @Override
                            public void run() {
                                if (bannerAdView != null) {
                                    bannerAdView.setVisibility(mBannerAdViewVisibilityState);
                                }
                                bannerAdView.requestLayout();
                            }
                        });
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });
            }
        });
    }

    private void setPositionInternal(LevelPlayBannerAdView bannerAdView, int position, int x, int y) {
        // Params are null if the view is not yet attached, and then no gravity is set. The cast
        // relies on the FrameLayout params given by addContentView.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerAdView.getLayoutParams();
        if(params == null) {
            return;
        }
        // Any position value other than the three ordinals leaves the existing gravity unchanged,
        // but the params are still re-applied.
        if (position == AdViewPosition.TopCenter.ordinal()) {
            params.gravity = Gravity.TOP;
        } else if (position == AdViewPosition.BottomCenter.ordinal()) {
            params.gravity = Gravity.BOTTOM;
        } else if (position == AdViewPosition.Center.ordinal()) {
            params.gravity = Gravity.CENTER;
        }
        bannerAdView.setLayoutParams(params);
    }
}
