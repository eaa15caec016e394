/*
 * Connects AppLovin MAX ads to the game side. Callers name an ad unit and kind, and the class
 * lazily builds one ApplovinAdObj per unit id in the shared ads map; later calls look that object
 * up by unit id alone. This instance is registered as listener on the MAX ads it creates, so load,
 * display, click, reward, revenue and native callbacks all come back here. Each callback is turned
 * into a map, passed to service.unityHandle under an AdsDefine event name, and forwarded to the
 * matching ApplovinAdObj. Only activateAdLoad and setExtraParameter create entries; the query,
 * show, hide and destroy methods only look the entry up and log a warning or return false when it
 * is missing.
 */
package com.kw.unisdk.applovin;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.kw.unisdk.applovin.ApplovinNative.NativeAdPlacer;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.UniExecutors;
import com.kw.unisdk.servicebasic.misc.UniUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Extends MaxNativeAdListener and implements the other MAX listener interfaces. This lets one
 * object be handed to every ad as its listener for full-screen, view, native, revenue and review
 * callbacks.
 */
public class ApplovinAds extends MaxNativeAdListener implements
        MaxAdListener, MaxRewardedAdListener, MaxAdRevenueListener,
        MaxAdReviewListener, MaxAdViewAdListener {
    private static final String TAG = ApplovinAds.class.getName();
    /**
     * SDK instance passed into every MAX ad constructor here except the native ad placer's.
     */
    private AppLovinSdk sdk;
    /**
     * Owner service: it supplies configuration through getServiceConfig and receives every event
     * through unityHandle.
     */
    private AppLovinService service;
    /**
     * Set from the service config each time a NATIVE object is created. loadNativeAd passes the
     * latest value for any native unit, so it is shared by all units rather than held per object.
     */
    private  boolean isNativeAdPlacer;
    /**
     * Optional content URL from config. When it is non-empty, it is set as the content_url extra
     * parameter on each newly created ad object.
     */
    private String appContentUrl;

    /**
     * One ad object per ad unit id, whatever its kind. The map is synchronized so that caller
     * lookups and inserts and the removals done inside main-thread runnables do not interleave
     * inside the map.
     */
    private final Map<String, ApplovinAdObj> ads = Collections.synchronizedMap(new HashMap<>());

    /**
     * The content URL is read once here, so a later change to that config value does not reach ads
     * created afterwards.
     */
    public ApplovinAds(AppLovinService service, AppLovinSdk sdk) {
        this.service = service;
        this.sdk = sdk;
        this.appContentUrl = service.getServiceConfig().optString(AppLovinService.ServiceUniConfigId.ID_APP_CONTENT_URL);
    }

    /**
     * Creates the unit's object on first use (adKind only matters then) and starts a load. If the
     * kind cannot be built, as with UNKNOW, nothing happens.
     */
    public void activateAdLoad(AdKind adKind, String adUnitId) {
        UniLog.d(TAG, "load ad kind=%s unitId=%s", adKind, adUnitId);
        ApplovinAdObj adObj = retrieveAd(adKind, adUnitId);
        if (adObj == null){
            return;
        }
        adObj.load();
    }

    /**
     * Also creates the object if needed, so extra parameters can be set before the first load.
     */
    public void setExtraParameter(AdKind adKind, String adUnitId, String key, String value) {
        ApplovinAdObj adObj = retrieveAd(adKind, adUnitId);
        if (adObj != null) {
            adObj.setExtraParameter(key, value);
        }
    }

    /**
     * Returns false both for an unknown unit and for one not yet loaded; it never creates the
     * object.
     */
    public boolean isAdReady(String adUnitId) {
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj != null) {
            return adObj.isReady();
        } else {
            return false;
        }
    }

    /**
     * Shows the ad only when the object exists and reports ready. Otherwise it just logs, and no
     * display-failed event is sent.
     */
    public void showAd(String adUnitId, String placement, String customData) {
        UniLog.d(TAG, "try show ad :%s", adUnitId);
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj != null && adObj.isReady()) {
            adObj.show(placement, customData);
        } else {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
        }
    }

    /**
     * Only a ready ad is destroyed, and the teardown is posted to the main thread.
     */
    public void destroyAd(final String adUnitId) {
        UniLog.d(TAG, "destroy AdView:%s",adUnitId);
        ApplovinAdObj ad = ads.get(adUnitId);
        if (ad != null && ad.isReady()) {
            UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                @Override
                public void run() {
                    // The event data is captured before destroyAd, while the object is still live.
                    // The map entry is removed before the destroy event, so a later activateAdLoad
                    // for the same unit builds a fresh object.
                    Map data = new HashMap();
                    data.put("adUnitId", adUnitId);
                    data.put("adKind", ad.getKind().ordinal());
                    ad.destroyAd();
                    ads.remove(adUnitId);
                    service.unityHandle(AdsDefine.EVENT_AD_DESTROY, data);
                }
            });
        } else {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
        }
    }

    /**
     * Refresh toggles only need the object to exist, not to be ready. Banners and MRECs start with
     * refresh stopped, so startAutoRefresh is what turns it on.
     */
    public void stopAutoRefresh(String adUnitId) {
        UniLog.d(TAG, "stop Auto Refresh Banner:%s");
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj == null) {
            UniLog.w(TAG, "Banner not instantiate :%s", adUnitId);
            return;
        }
        adObj.stopAutoRefresh();
    }

    public void startAutoRefresh(String adUnitId) {
        UniLog.d(TAG, "start Auto Refresh Banner:%s");
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj == null) {
            UniLog.w(TAG, "Banner not instantiate :%s", adUnitId);
            return;
        }
        adObj.startAutoRefresh();
    }

    /**
     * Like showAd, hiding requires a ready object.
     */
    public void hideAdView(String adUnitId) {
        UniLog.d(TAG, "try hide ad :%s", adUnitId);
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj != null && adObj.isReady()) {
            adObj.hideAdView();
        } else {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
        }
    }

    /**
     * Returns an empty string when the unit is unknown or not ready, so callers must treat "" as
     * no layout.
     */
    public String getAdViewLayout(String adUnitId) {
        UniLog.d(TAG, "get AdView Layout :%s", adUnitId);
        ApplovinAdObj ad = ads.get(adUnitId);
        String layoutInfo = "";
        if (ad != null && ad.isReady()) {
            layoutInfo = ad.getAdViewLayout();
        } else {
            UniLog.w(TAG, "ad not ready :%s", adUnitId);
        }
        return layoutInfo;
    }

    /**
     * Rendering needs a loaded native ad; configInfo is handed straight to the object.
     */
    public void renderNativeAd(String adUnitId, JSONObject configInfo) {
        UniLog.d(TAG, "render Native Ad :%s", adUnitId);
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj != null && adObj.isReady()) {
            adObj.renderNativeAd(configInfo);
        } else {
            UniLog.w(TAG, "广告没准备好 :%s", adUnitId);
        }

    }

    /**
     * Needs only the object to exist. It passes the class-wide isNativeAdPlacer flag along with
     * configInfo.
     */
    public void loadNativeAd(String adUnitId, JSONObject configInfo) {
        UniLog.d(TAG, "load Native Ad:%s", adUnitId);
        ApplovinAdObj nativeAd = ads.get(adUnitId);
        if (nativeAd == null) {
            UniLog.w(TAG, "ads Native 没有创建成功 :%s", adUnitId);
        } else {
            nativeAd.loadNativeAd(configInfo, isNativeAdPlacer);
        }
    }

    /**
     * Advances to the next native ad only once the object is ready.
     */
    public void nativeAdShowNext(String adUnitId) {
        UniLog.d(TAG, "get AdView Layout :%s", adUnitId);
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj != null && adObj.isReady()) {
            adObj.nativeAdShowNext();
        } else {
            UniLog.w(TAG, "广告没准备好 :%s", adUnitId);
        }
    }

    /**
     * The loaded event goes out before the object's hook runs, and banners then get a size event.
     * origin_x and origin_y carry the ad's width and height in dp as strings; width and height
     * carry the same values in pixels. For example, a 320×50 dp banner with dpToPx scaling by
     * density 2 gives origin_x "320", origin_y "50", width 640 and height 100.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        UniLog.d(TAG, "onAdLoaded %s", ad.getAdUnitId());
        service.unityHandle(AdsDefine.EVENT_AD_LOADED, getAdBasicInfo(ad));
        ApplovinAdObj adObj = ads.get(ad.getAdUnitId());
        if(adObj != null){
            adObj.onAdLoaded();
        }
        if( adObj != null && adObj.getKind() == AdKind.BANNER ) {
            AppLovinSdkUtils.Size size = ad.getSize();
            int originWidth = size.getWidth();
            int originHeight = size.getHeight();
            // requireNonNull makes a missing main activity fail here with a NullPointerException;
            // the next dpToPx call relies on the same check.
            int widthPx = AppLovinSdkUtils.dpToPx(Objects.requireNonNull(UniConfig.getMainActivity()), originWidth);
            int heightPx = AppLovinSdkUtils.dpToPx(UniConfig.getMainActivity(), originHeight);
            JSONObject viewConfig = new JSONObject();
            // JSONObject.put declares JSONException, hence the try. On failure, the size event is
            // still sent with whatever keys were added.
            try {
                viewConfig.put("origin_x", String.valueOf(originWidth));
                viewConfig.put("origin_y", String.valueOf(originHeight));
                viewConfig.put("width", widthPx);
                viewConfig.put("height", heightPx);
            } catch (Exception e) {
                UniLog.e(TAG, "getBannerLayoutInfo error:%s", e.getMessage());
            }
            service.unityHandle(AdsDefine.EVENT_AD_UPDATE_SIZE, viewConfig);
        }
    }

    /**
     * adKind is included only when the unit is known, and the event goes out before the object's
     * failure hook runs. A null waterfall becomes an empty map in getAdWaterfallInfo.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        UniLog.d(TAG, "onAdLoadFailed %s", adUnitId);
        Map data = new HashMap();
        data.put("adUnitId", adUnitId);
        data.put("error", getMaxErrorInfo(error));
        data.put("waterfallInfo",getAdWaterfallInfo(error.getWaterfall()));
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj != null) {
            data.put("adKind", adObj.getKind().ordinal());
        }
        service.unityHandle(AdsDefine.EVENT_AD_LOAD_FAILED, data);
        if(adObj != null) {
            adObj.onAdLoadFailed();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        service.unityHandle(AdsDefine.EVENT_AD_DISPLAYED, getAdBasicInfo(ad));
    }

    /**
     * Uses getAdInfo rather than the basic map, so the error event also carries creative id,
     * waterfall, latency and DSP name.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        UniLog.d(TAG, "onAdDisplayFailed %s", error);
        Map data = getAdInfo(ad);
        data.put("error",getMaxErrorInfo(error));
        service.unityHandle(AdsDefine.EVENT_AD_DISPLAY_FAILED, data);
        ApplovinAdObj adObj = ads.get(ad.getAdUnitId());
        if(adObj != null){
            adObj.onAdDisplayFailed();
        }
    }

    /**
     * Unlike the other callbacks, the object's close hook runs before the closed event is sent.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        ApplovinAdObj adObj = ads.get(ad.getAdUnitId());
        if(adObj != null) {
            adObj.onAdClosed();
        }
        service.unityHandle(AdsDefine.EVENT_AD_CLOSED, getAdBasicInfo(ad));
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        service.unityHandle(AdsDefine.EVENT_AD_CLICKED, getAdBasicInfo(ad));
    }

    /**
     * The reward label and amount are added on top of the basic ad info.
     */
    @Override
    public void onUserRewarded(MaxAd ad, final MaxReward reward) {
        Map data = getAdBasicInfo(ad);
        data.put("rewardLabel",reward.getLabel());
        data.put("rewardAmount",reward.getAmount());
        service.unityHandle(AdsDefine.EVENT_AD_REWARD, data);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        service.unityHandle(AdsDefine.EVENT_AD_REVENUE_PAID, getAdBasicInfo(ad));
    }

    /**
     * Expansion is only logged and sends no event, unlike collapse.
     */
    @Override
    public void onAdExpanded(MaxAd ad) {
        UniLog.d(TAG, "banner on ad expanded");
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        UniLog.d(TAG, "banner on ad collapsed");
        service.unityHandle(AdsDefine.EVENT_AD_COLLAPSED, getAdBasicInfo(ad));
    }

    /**
     * Same order as onAdLoaded: the event goes first, then the object receives the MaxAd. Native
     * ads send no size event.
     */
    @Override
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
        UniLog.d(TAG, "onNativeAdLoaded %s", ad.getAdUnitId());
        service.unityHandle(AdsDefine.EVENT_AD_LOADED, getAdBasicInfo(ad));
        ApplovinAdObj adObj = ads.get(ad.getAdUnitId());
        if (adObj != null) {
            adObj.onNativeLoaded(ad);
        }
    }

    /**
     * Mirrors onAdLoadFailed for the native loader, including the optional adKind and the failure
     * hook called after the event.
     */
    @Override
    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
        UniLog.d(TAG, "onNativeAdLoadFailed %s", adUnitId);
        Map data = new HashMap();
        data.put("adUnitId", adUnitId);
        data.put("error", getMaxErrorInfo(error));
        data.put("waterfallInfo",getAdWaterfallInfo(error.getWaterfall()));
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj != null) {
            data.put("adKind", adObj.getKind().ordinal());
        }
        service.unityHandle(AdsDefine.EVENT_AD_LOAD_FAILED, data);
        if (adObj != null) {
            adObj.onNativeAdLoadFailed();
        }
    }

    @Override
    public void onNativeAdClicked(MaxAd ad) {
        service.unityHandle(AdsDefine.EVENT_AD_CLICKED, getAdBasicInfo(ad));
    }

    /**
     * The expired native ad is reported first. It is then torn down on the main thread like
     * destroyAd, but without the ready check, and with the kind taken from the ad's format instead
     * of the object.
     */
    @Override
    public void onNativeAdExpired(final MaxAd nativeAd) {
        UniLog.d(TAG, "onNativeAdExpired %s", nativeAd.getAdUnitId());
        service.unityHandle(AdsDefine.EVENT_NATIVE_AD_EXPIRED, getAdBasicInfo(nativeAd));
        final ApplovinAdObj adObj = ads.get(nativeAd.getAdUnitId());
        if (adObj != null) {
            UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                @Override
                public void run() {
                    Map data = new HashMap();
                    data.put("adUnitId", nativeAd.getAdUnitId());
                    // The kind comes from the MaxAd's format, so an unlisted format would be
                    // reported as UNKNOW (0).
                    data.put("adKind", getAdKind(nativeAd.getFormat()).ordinal());
                    adObj.destroyAd();
                    ads.remove(nativeAd.getAdUnitId());
                    service.unityHandle(AdsDefine.EVENT_AD_DESTROY, data);
                }
            });
        }
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        UniLog.d(TAG, "adUnit %s get creativeId : %s", ad.getAdUnitId(), creativeId);
    }

    /**
     * Called by the NativeAdPlacer built in createAdObj, which receives this instance. Only a unit
     * id arrives, so the loaded event holds just adUnitId and adKind, and it is skipped entirely
     * for an unknown unit.
     */
    public void onNativeAdPlacerLoaded(String adUnitId) {
        UniLog.d(TAG, "OnNativeAdPlacerLoaded %s", adUnitId);
        ApplovinAdObj adObj = ads.get(adUnitId);
        if (adObj != null) {
            Map data = new HashMap();
            data.put("adUnitId", adUnitId);
            data.put("adKind", adObj.getKind().ordinal());
            service.unityHandle(AdsDefine.EVENT_AD_LOADED, data);
            adObj.onNativeAdPlacerLoaded();
        }
    }

    /**
     * Placer clicks and revenue reuse the same events as the MAX listener callbacks.
     */
    public void onNativeAdPlacerClick(MaxAd ad) {
        service.unityHandle(AdsDefine.EVENT_AD_CLICKED, getAdBasicInfo(ad));
    }

    public void onNativeAdPlacerRevenuePaid(MaxAd maxAd) {
        service.unityHandle(AdsDefine.EVENT_AD_REVENUE_PAID, getAdBasicInfo(maxAd));
    }

    /**
     * Maps a MAX format to the kind whose ordinal is sent as adKind. LEADER folds into BANNER, and
     * any unlisted format gives UNKNOW, ordinal 0.
     */
    private AdKind getAdKind(MaxAdFormat format) {
        if (MaxAdFormat.BANNER == format || MaxAdFormat.LEADER == format) {
            return AdKind.BANNER;
        } else if (MaxAdFormat.INTERSTITIAL == format) {
            return AdKind.INTERSTITIAL;
        } else if (MaxAdFormat.APP_OPEN == format) {
            return AdKind.APPOPEN;
        } else if (MaxAdFormat.REWARDED == format) {
            return AdKind.REWARDED;
        } else if (MaxAdFormat.NATIVE == format) {
            return AdKind.NATIVE;
        } else if (MaxAdFormat.MREC == format) {
            return AdKind.MREC;
        } else {
            return AdKind.UNKNOW;
        }
    }

    /**
     * Builds the MAX object for the kind and wraps it. For UNKNOW it returns null, which
     * retrieveAd keeps out of the map, so the next call tries again.
     */
    private ApplovinAdObj createAdObj(AdKind adKind, String adUnitId) {
        ApplovinAdObj adObj = null;
        switch (adKind) {
            // Uses MaxAdView's default format for the unit; createBannerAd wires the listeners and
            // attaches the view.
            case BANNER: {
                MaxAdView adView = new MaxAdView(adUnitId, sdk, UniConfig.getMainActivity());
                createBannerAd(adView);
                adObj = new ApplovinAdObj(adKind, adView);
            }
            break;

            case INTERSTITIAL: {
                MaxInterstitialAd maxInterstitialAd = new MaxInterstitialAd(adUnitId, sdk, UniConfig.getMainActivity());
                maxInterstitialAd.setListener(this);
                maxInterstitialAd.setRevenueListener(this);
                maxInterstitialAd.setAdReviewListener(this);
                adObj = new ApplovinAdObj(adKind, maxInterstitialAd);
            }
            break;

            // App open ads get no review listener, unlike interstitials and rewarded ads.
            case APPOPEN: {
                MaxAppOpenAd appOpenAd = new MaxAppOpenAd(adUnitId, sdk);
                appOpenAd.setListener(this);
                appOpenAd.setRevenueListener(this);
                adObj = new ApplovinAdObj(adKind, appOpenAd);
            }
            break;

            case REWARDED: {
                // Rewarded ads are obtained through MaxRewardedAd.getInstance rather than a
                // constructor.
                MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, sdk, UniConfig.getMainActivity());
                rewardedAd.setListener(this);
                rewardedAd.setRevenueListener(this);
                rewardedAd.setAdReviewListener(this);
                adObj = new ApplovinAdObj(adKind, rewardedAd);
            }
            break;

            case NATIVE:
                UniLog.d(TAG, "Native create kind:%s,unitId %s", adKind, adUnitId);
                // Re-read from config on every native creation and stored in the shared field.
                isNativeAdPlacer = service.getServiceConfig().optBoolean(AppLovinService.ServiceUniConfigId.ID_NATIVE_AD_PLACER);
                if (isNativeAdPlacer) {
                    // The placer reports back through the onNativeAdPlacer methods of this
                    // instance, not through the MAX listeners set on the loader branch.
                    NativeAdPlacer nativeAdPlacer = new NativeAdPlacer(UniConfig.getMainActivity(), adUnitId, this);
                    adObj = new ApplovinAdObj(adKind, nativeAdPlacer);
                } else {
                    MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(adUnitId, sdk, UniConfig.getMainActivity());
                    nativeAdLoader.setRevenueListener(this);
                    nativeAdLoader.setNativeAdListener(this);
                    adObj = new ApplovinAdObj(adKind, nativeAdLoader);
                }
                break;
            case MREC: {
                UniLog.d(TAG, "MREC create kind:%s,unitId %s", adKind, adUnitId);
                // MREC uses the format-taking MaxAdView constructor; positionAdView reads that
                // format to choose the MREC size.
                MaxAdView adView = new MaxAdView(adUnitId, MaxAdFormat.MREC, sdk, UniConfig.getMainActivity());
                createMRECAd(adView);
                adObj = new ApplovinAdObj(adKind, adView);
            }
            break;
            default:
                UniLog.w(TAG, "create Ad kind:%s,unitId %s is null", adKind, adUnitId);
                break;
        }
        // Applies only when an object was built and a content URL is configured.
        if (adObj != null && !TextUtils.isEmpty(appContentUrl)) {
            adObj.setExtraParameter("content_url", appContentUrl);
        }
        return adObj;
    }

    /**
     * Lookup-or-create keyed on unit id alone. If an object already exists, adKind is ignored, so
     * a unit id first used for one kind keeps that kind.
     */
    private ApplovinAdObj retrieveAd(AdKind adKind, String adUnitId) {
        ApplovinAdObj adObj = ads.get(adUnitId);
        UniLog.d(TAG, "retrieveAd Ad kind:%s,unitId %s, ad %s", adKind, adUnitId, adObj);
        if( adObj == null ) {
            adObj = createAdObj(adKind, adUnitId);
            if(adObj != null) {
                ads.put(adUnitId, adObj);
            }
        }
        return adObj;
    }

    /**
     * Common event payload. revenueCurrency is always the literal "USD", and placement is present
     * only when the ad has one, so consumers must treat it as optional.
     */
    private Map<String, Object> getAdBasicInfo(MaxAd ad) {
        Map<String, Object> adInfo = new HashMap<>();
        adInfo.put("adUnitId", ad.getAdUnitId());
        adInfo.put("adKind", getAdKind(ad.getFormat()).ordinal());
        adInfo.put("adFormat", ad.getFormat().getDisplayName());
        if (ad.getPlacement() != null) {
            adInfo.put("placement", ad.getPlacement());
        }
        adInfo.put("networkName", ad.getNetworkName());
        adInfo.put("networkPlacement", ad.getNetworkPlacement());
        adInfo.put("revenue", ad.getRevenue());
        adInfo.put("revenueCurrency","USD");
        adInfo.put("revenuePrecision", ad.getRevenuePrecision());
        return adInfo;
    }

    /**
     * Extends the basic map. dspName becomes "" rather than null, and creativeId is left out when
     * null.
     */
    private Map<String, Object> getAdInfo(MaxAd ad) {
        Map<String, Object> adInfo = getAdBasicInfo(ad);
        if (ad.getCreativeId() != null) {
            adInfo.put("creativeId", ad.getCreativeId());
        }
        adInfo.put("waterfallInfo",getAdWaterfallInfo(ad.getWaterfall()));
        adInfo.put("latencyMillis", ad.getRequestLatencyMillis());
        adInfo.put("dspName", ad.getDspName() == null ? "" : ad.getDspName());
        return adInfo;
    }

    /**
     * Returns an empty map for a null waterfall. Otherwise each network response becomes one map
     * in networkResponses, in the order the SDK returns them.
     */
    private Map<String, Object> getAdWaterfallInfo(MaxAdWaterfallInfo maxAdWaterfallInfo) {
        Map<String, Object> waterfallInfo = new HashMap<>();
        if (maxAdWaterfallInfo == null) {
            return waterfallInfo;
        }
        waterfallInfo.put("name", maxAdWaterfallInfo.getName());
        waterfallInfo.put("testName", maxAdWaterfallInfo.getTestName());

        List<Map<String, Object>> response = new ArrayList<>();
        List<MaxNetworkResponseInfo> responList = maxAdWaterfallInfo.getNetworkResponses();
        for (MaxNetworkResponseInfo info : responList) {
            Map<String, Object> netInfo = getNetworkResponseInfo(info);
            response.add(netInfo);
        }
        waterfallInfo.put("networkResponses", response);
        waterfallInfo.put("latencyMillis", maxAdWaterfallInfo.getLatencyMillis());
        return waterfallInfo;
    }

    /**
     * Flattens a MaxError into the error map nested in load and display failure events and in each
     * network response.
     */
    private Map<String, Object>  getMaxErrorInfo(final MaxError error) {
        return new HashMap<String, Object>(){{
            put("errorCode", error.getCode());
            put("errorMsg", error.getMessage());
            put("mediatedNetworkErrorCode", error.getMediatedNetworkErrorCode());
            put("mediatedNetworkErrorMsg", error.getMediatedNetworkErrorMessage());
            put("latencyMillis", error.getRequestLatencyMillis());
        }};
    }

    /**
     * isBidd holds isBidding(). mediatedNetwork and error are added only when present, so readers
     * must check for them.
     */
    private Map<String, Object> getNetworkResponseInfo(MaxNetworkResponseInfo info) {
        Map<String, Object> netInfo = new HashMap<>();
        netInfo.put("adLoadState", info.getAdLoadState());

        final MaxMediatedNetworkInfo mediatedNetworkInfo = info.getMediatedNetwork();
        if (mediatedNetworkInfo != null) {
            netInfo.put("mediatedNetwork", new HashMap<String, Object>() {{
                put("name", mediatedNetworkInfo.getName());
                put("adapterClassName", mediatedNetworkInfo.getAdapterClassName());
                put("adapterVersion", mediatedNetworkInfo.getAdapterVersion());
                put("sdkVersion", mediatedNetworkInfo.getSdkVersion());
            }});
        }
        netInfo.put("credentials", UniUtility.convertBundleToMap(info.getCredentials()));
        netInfo.put("isBidd", info.isBidding());
        MaxError error = info.getError();
        if (error != null) {
            netInfo.put("error", getMaxErrorInfo(error));
        }
        netInfo.put("latencyMillis", info.getLatencyMillis());
        return netInfo;
    }

    /**
     * Configures a new banner's listeners, background colour and initially stopped refresh. Its
     * placement in the activity is posted to the main thread, so the view may not yet have a
     * parent when this method returns.
     */
    private void createBannerAd(final MaxAdView adView) {
        adView.setListener(this);
        adView.setRevenueListener(this);
        adView.setAdReviewListener(this);
        String bgColor = service.getServiceConfig().optString(AppLovinService.ServiceUniConfigId.ID_BANNER_BG_COLOR);
        boolean showOnBottom = service.getServiceConfig().optBoolean(AppLovinService.ServiceUniConfigId.ID_BANNER_POS_BOTTOM);
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        final boolean isTablet = AppLovinSdkUtils.isTablet(UniConfig.getMainActivity());
        // The check keeps a view that already sits in a container from being added to another one.
        if (adView.getParent() == null) {
            UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                @Override
                public void run() {
                    // Each banner gets its own full-screen RelativeLayout layered over the
                    // activity content. The view starts hidden with GONE.
                    final RelativeLayout relativeLayout = new RelativeLayout(UniConfig.getMainActivity());
                    UniConfig.getMainActivity().addContentView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    relativeLayout.addView(adView);
                    // The bottom flag from config picks bottom; otherwise the banner goes to the
                    // top.
                    String position = showOnBottom ? "bottom" : "top";
                    positionAdView(adView, isTablet, position);
                    adView.setVisibility(View.GONE);
                }
            });
        }
        adView.setExtraParameter("adaptive_banner", isTablet ? "true" : "false");
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // configured colour must be a valid Android colour string such as #RRGGBB. An empty value
        // means transparent.
        adView.setBackgroundColor(TextUtils.isEmpty(bgColor) ? Color.TRANSPARENT : Color.parseColor(bgColor));
        // Refresh starts stopped; startAutoRefresh must be called to resume it.
        adView.stopAutoRefresh();
    }

    /**
     * Works like createBannerAd, but always centres the view, uses its own colour key and sets no
     * adaptive_banner parameter.
     */
    private void createMRECAd(final MaxAdView adView) {
        adView.setListener(this);
        adView.setRevenueListener(this);
        adView.setAdReviewListener(this);
        String bgColor = service.getServiceConfig().optString(AppLovinService.ServiceUniConfigId.ID_MREC_BG_COLOR);
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        final boolean isTablet = AppLovinSdkUtils.isTablet(UniConfig.getMainActivity());
        if (adView.getParent() == null) {
            UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                @Override
                public void run() {
                    final RelativeLayout relativeLayout = new RelativeLayout(UniConfig.getMainActivity());
                    UniConfig.getMainActivity().addContentView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    relativeLayout.addView(adView);
                    String position = "center";
                    positionAdView(adView, isTablet, position);
                    adView.setVisibility(View.GONE);
                }
            });
        }
        adView.setBackgroundColor(TextUtils.isEmpty(bgColor) ? Color.TRANSPARENT : Color.parseColor(bgColor));
        adView.stopAutoRefresh();
    }

    /**
     * Sizes the view from its format and sets the container's gravity. The view must already sit
     * in a RelativeLayout; otherwise the method only logs and returns.
     */
    private void positionAdView(final MaxAdView adView, boolean isTablet, String position) {
        final MaxAdFormat adFormat = adView.getAdFormat();
        RelativeLayout relativeLayout = (RelativeLayout) adView.getParent();
        if (relativeLayout == null) {
            UniLog.d(TAG, " %s 's parent does not exist", adFormat.getLabel());
            return;
        }
        Rect rect = new Rect();
        relativeLayout.getWindowVisibleDisplayFrame(rect);

        // Formats other than BANNER, LEADER and MREC keep a 0×0 pixel size.
        int widthPx = 0;
        int heightPx = 0;
        if (adFormat == MaxAdFormat.BANNER || adFormat == MaxAdFormat.LEADER) {
            // The banner width is the fixed format width (the leader's on tablets). Only the
            // height varies, adaptive on phones and fixed on tablets.
            int adViewWidthDp = adFormat.getSize().getWidth();
            int adViewHeightDp;
            // phones use the adaptive banner height, tablets the fixed one
            if (!isTablet) {
                adViewHeightDp = adFormat.getAdaptiveSize(adViewWidthDp, UniConfig.getMainActivity()).getHeight();
            } else {
                adViewHeightDp = adFormat.getSize().getHeight();
            }
            UniLog.d(TAG, "adViewWidthDp %s, adViewHeightDp %s ", adViewWidthDp, adViewHeightDp);
            widthPx = AppLovinSdkUtils.dpToPx(UniConfig.getMainActivity(), adViewWidthDp);
            heightPx = AppLovinSdkUtils.dpToPx(UniConfig.getMainActivity(), adViewHeightDp);
        } else if (adFormat == MaxAdFormat.MREC) {
            widthPx = AppLovinSdkUtils.dpToPx(UniConfig.getMainActivity(), MaxAdFormat.MREC.getSize().getWidth());
            heightPx = AppLovinSdkUtils.dpToPx(UniConfig.getMainActivity(), MaxAdFormat.MREC.getSize().getHeight());
        }

        UniLog.d(TAG, "widthPx %s, heightPx %s ", widthPx, heightPx);

        // The cast holds because addView on a RelativeLayout gives the child
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        layoutParams.height = heightPx;
        layoutParams.width = widthPx;
        // Rotation, translation and margins are reset so earlier transforms do not offset the new
        // position.
        adView.setRotation(0.0f);
        adView.setTranslationX(0.0f);
        layoutParams.setMargins(0, 0, 0, 0);

        // Gravity is chosen by substring, checked in the order top, bottom, center; for example,
        // "top-center" gives TOP. With no match, gravity stays 0 and only horizontal centring
        // applies. It is set on the container, which places the view inside it.
        int gravity = 0;
        if (position.contains("top")) {
            gravity = Gravity.TOP;
        } else if (position.contains("bottom")) {
            gravity = Gravity.BOTTOM;
        } else if (position.contains("center")) {
            gravity = Gravity.CENTER;
        }
        relativeLayout.setGravity(gravity | Gravity.CENTER_HORIZONTAL);
        adView.setLayoutParams(layoutParams);
    }

    /**
     * Event names passed as the first argument to unityHandle. Changing a value changes the event
     * name every consumer receives.
     */
    private class AdsDefine {
        public static final String EVENT_AD_LOADED = "OnAdLoaded";
        public static final String EVENT_AD_LOAD_FAILED = "OnAdLoadFailed";
        public static final String EVENT_AD_DISPLAY_FAILED = "OnAdDisplayFailed";

        public static final String EVENT_AD_DISPLAYED = "OnAdDisplayed";
        public static final String EVENT_AD_CLOSED = "OnAdClosed";
        public static final String EVENT_AD_CLICKED = "OnAdClicked";
        public static final String EVENT_AD_REVENUE_PAID = "OnAdRevenuePaid";
        public static final String EVENT_AD_REWARD = "OnAdReward";
        public static final String EVENT_AD_UPDATE_SIZE = "OnAdUpdateSize";
        public static final String EVENT_NATIVE_AD_EXPIRED = "OnNativeAdExpired";
        public static final String EVENT_AD_COLLAPSED = "OnAdCollapsed";
        public static final String EVENT_AD_DESTROY = "OnAdDestroy";
    }

    /**
     * Ordinals are sent as adKind in every event: UNKNOW=0, INTERSTITIAL=1, APPOPEN=2, REWARDED=3,
     * BANNER=4, NATIVE=5, MREC=6. Reordering or inserting values changes those numbers.
     */
    enum AdKind {
        UNKNOW,
        INTERSTITIAL,
        APPOPEN,
        REWARDED,
        BANNER,
        NATIVE,
        MREC
    }
}
