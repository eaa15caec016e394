/*
 * Wraps one LevelPlay ad object (a rewarded or interstitial ad, a banner or MREC view, or a native
 * ad) and dispatches load, show, readiness and destroy calls on its kind, casting the held object
 * each time. The load callbacks below update readiness flags and a retry counter. A failed load
 * schedules another loadAd on the main thread with a doubling delay capped at 64 seconds, while a
 * close or display failure reloads at once. Banner visibility changes and native view attachment
 * are posted to the main thread. A native ad is shown by inflating a layout, filling it from the
 * loaded ad and adding it over the main activity content, replacing any earlier view.
 */
package com.kw.unisdk.ironsource;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout;
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdDataInterface;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.UniExecutors;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class IronSourceAdObj {
    private static final String TAG = IronSourceAdObj.class.getName();

    /**
     * Count of load failures since the last success; onAdLoaded resets it to 0, and onAdLoadFailed
     * uses it as the retry delay exponent.
     */
    private int retryAttempt;
    private IronSourceAds.AdKind kind;
    /**
     * Its runtime type must match kind (rewarded, interstitial, banner view for BANNER and MREC,
     * native ad), because every switch casts without checking and a mismatch throws
     * ClassCastException.
     */
    private Object adObj;
    private boolean bannerIsReady, mrecIsReady;
    /**
     * Set while a native load is in flight so loadAd does not start a second one; either native
     * callback clears it.
     */
    private boolean nativeLoading;
    private boolean nativeIsReady;
    /**
     * Non-null from onNativeAdLoaded until destroy, and while set, loadAd starts no new native
     * load.
     */
    private LevelPlayNativeAd mNativeAd;
    /**
     * The native view currently added to the activity, kept so the next show or destroy can detach
     * it.
     */
    private NativeAdLayout mNativeAdView;

    IronSourceAdObj(IronSourceAds.AdKind kind, Object obj) {
        this.kind = kind;
        this.adObj = obj;
    }

    IronSourceAds.AdKind getKind() {
        return kind;
    }

    /**
     * For NATIVE, this runs only when no ad is held and none is loading, so the reloads from
     * onAdClosed or onAdDisplayFailed do nothing once a native ad has loaded.
     */
    void loadAd() {
        switch (kind) {
            case REWARDED:
                ((LevelPlayRewardedAd) adObj).loadAd();
                break;
            case INTERSTITIAL:
                ((LevelPlayInterstitialAd) adObj).loadAd();
                break;
            case BANNER:
            case MREC:
                UniLog.d(TAG, "banner load");
                ((LevelPlayBannerAdView) adObj).loadAd();
                break;
            case NATIVE:
                // 仅在广告未加载且当前不在加载中时才开始加载
                if ((mNativeAd == null) && !nativeLoading) {
                    UniLog.d(TAG, "native load");
                    nativeLoading = true;
                    ((LevelPlayNativeAd) adObj).loadAd();
                }
                break;
        }
    }

    /**
     * Rewarded and interstitial ask the SDK object directly, while the other kinds return flags
     * that only the callbacks and destroy change, so a hidden banner still reports ready.
     */
    boolean isReady() {
        switch (kind) {
            case REWARDED:
                return ((LevelPlayRewardedAd) adObj).isAdReady();
            case INTERSTITIAL:
                return ((LevelPlayInterstitialAd) adObj).isAdReady();
            case BANNER:
                return bannerIsReady;
            case MREC:
                return  mrecIsReady;
            case NATIVE:
                return nativeIsReady;
        }
        return false;
    }

    /**
     * Banner and MREC are not loaded here, only made visible; placeName is passed on only for
     * rewarded and interstitial.
     */
    void showAd(String placeName, Activity act) {
        switch (kind) {
            case REWARDED:
                ((LevelPlayRewardedAd) adObj).showAd(act, placeName);
                break;
            case INTERSTITIAL:
                ((LevelPlayInterstitialAd) adObj).showAd(act, placeName);
                break;
            case BANNER:
            case MREC:
                // 在主线程设置banner可见
                UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                    @Override
                    public void run() {
                        if (adObj != null) {
                            ((LevelPlayBannerAdView) adObj).setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case NATIVE:
                showNativeAd();
                break;
        }
    }

    /**
     * Only BANNER and MREC keep a flag here; native readiness comes from onNativeAdLoaded.
     */
    void onAdLoaded() {
        retryAttempt = 0;
        if (kind == IronSourceAds.AdKind.BANNER) {
            bannerIsReady = true;
        }
        if(kind == IronSourceAds.AdKind.MREC){
            mrecIsReady = true;
        }

    }

    /**
     * For NATIVE the delayed loadAd starts a new load only if onNativeAdLoadFailed has already
     * cleared nativeLoading.
     */
    void onAdLoadFailed() {
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
        retryAttempt++;
        // 指数取 retryAttempt 与 6 中的较小值
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // 在主线程延迟重新加载
        UniExecutors.getInstance().mainThreadExecute(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delayMillis);
    }


    // 关闭后加载下一个
    void onAdClosed() {
        loadAd();
    }

    void onAdDisplayFailed() {
        loadAd();
    }

    /**
     * Banner views have their listener removed, are taken out of their parent and then destroyed.
     * For NATIVE, clearing mNativeAd lets the next loadAd fetch a new ad. Rewarded and
     * interstitial objects are left as they are.
     */
    void destroy() {
        if (adObj instanceof LevelPlayBannerAdView) {
            LevelPlayBannerAdView bannerView = (LevelPlayBannerAdView)adObj;
            bannerView.setBannerListener(null);
            ViewParent parent = bannerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(bannerView);
            }
            bannerView.destroy();
        }

        switch (kind) {
            case BANNER:
                bannerIsReady = false;
                break;
            case MREC:
                mrecIsReady = false;
                break;
            case NATIVE:
                nativeIsReady = false;
                ((LevelPlayNativeAd) adObj).destroyAd();
                mNativeAd = null;
                removeNativeAdView();
                break;
        }
    }



    /**
     * 隐藏banner
     */
    public void hideAd(Activity act) {
        // 在主线程隐藏banner
        UniExecutors.getInstance().mainThreadExecute(new Runnable() {
            @Override
            public void run() {
                if (adObj != null) {
                    ((LevelPlayBannerAdView) adObj).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Stores the ad that showNativeAd reads; nativeIsReady then stays true through showing until
     * destroy.
     */
    void onNativeAdLoaded(LevelPlayNativeAd nativeAd) {
        nativeLoading = false;
        nativeIsReady = true;
        this.mNativeAd = nativeAd;
    }

    void onNativeAdLoadFailed() {
        // 结束加载状态
        nativeLoading = false;
    }

    /**
     * banner模块调用才有意义
     * 恢复刷新广告
     */
    public void resumeAutoRefresh() {
        ((LevelPlayBannerAdView)adObj).resumeAutoRefresh();
    }

    /**
     * banner模块调用才有意义
     * 停止刷新广告
     */
    public void pauseAutoRefresh() {
        ((LevelPlayBannerAdView)adObj).pauseAutoRefresh();
    }

    /**
     * 获取banner 广告大小信息
     */
    String getAdViewLayout() {
        // Width and height go in as dp strings under origin_x/origin_y and as pixel ints under
        // width/height. For example, 320x50 dp at density 3.0 gives width 960 and height 150.
        LevelPlayAdSize adSize = ((LevelPlayBannerAdView)adObj).getAdSize();
        int layoutWidth = dpToPx(UniConfig.getMainActivity(), adSize.getWidth());
        int layoutHeight = dpToPx(UniConfig.getMainActivity(), adSize.getHeight());
        UniLog.d(TAG, "layoutWidth : %s, layoutHeight:%s", layoutWidth, layoutHeight);
        JSONObject layoutInfo = new JSONObject();
        try {
            layoutInfo.put("origin_x", String.valueOf(adSize.getWidth()));
            layoutInfo.put("origin_y", String.valueOf(adSize.getHeight()));
            layoutInfo.put("width", layoutWidth);
            layoutInfo.put("height", layoutHeight);
        } catch (Exception e) {
            UniLog.e(TAG, "getBannerLayoutInfo error:%s", e.getMessage());
        }
        UniLog.d(TAG, "getAdViewLayout: %s", layoutInfo.toString());
        return layoutInfo.toString();
    }
    /**
     * dp 转为像素
     */
    private int dpToPx(Context context, int dp) {
        // The cast truncates rather than rounds: 50 dp at density 2.625 is 131.25 px, giving 131.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int)px;
    }

    /**
     * Requires a loaded mNativeAd, otherwise getTitle throws NullPointerException. Inflating and
     * binding run on the calling thread, and only the attach step is posted to the main thread.
     */
    private void showNativeAd() {
        LayoutInflater inflater = (LayoutInflater) UniConfig.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the view is filled and registered here, then shown over the
        // activity content on the main thread.
        NativeAdLayout adView = (NativeAdLayout) inflater.inflate(R.layout.native_custom_ad_view, null);

        TextView titleText = adView.findViewById(R.id.ad_title);
        TextView descriptionText = adView.findViewById(R.id.ad_description);
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);
        LevelPlayMediaView mediaView = adView.findViewById(R.id.ad_media);
        Button callToActionButton = adView.findViewById(R.id.ad_call_to_action);

        String headline = mNativeAd.getTitle();
        // A null field leaves the text or image the layout already defines.
        if (headline != null) {
            titleText.setText(headline);
        }

        String description = mNativeAd.getBody();
        if (description != null) {
            descriptionText.setText(description);
        }

        // Set the icon
        NativeAdDataInterface.Image icon = mNativeAd.getIcon();
        if (icon != null && icon.getDrawable() != null) {
            iconView.setImageDrawable(icon.getDrawable());
        }

        String callToAction = mNativeAd.getCallToAction();
        if (callToAction != null) {
            callToActionButton.setText(callToAction);
        }

        adView.setTitleView(titleText);
        adView.setBodyView(descriptionText);
        adView.setIconView(iconView);
        adView.setMediaView(mediaView);
        adView.setCallToActionView(callToActionButton);

        // Called after all five views are assigned to the layout, so registration covers each of
        // them.
        adView.registerNativeAdViews(mNativeAd);

        // It takes the place of a view shown before; destroy takes it off.
        UniExecutors.getInstance().mainThreadExecute(new Runnable() {
            @Override
            public void run() {
                // Detaching first means showing again replaces the previous view instead of
                // stacking a second one.
                removeNativeAdView();
                mNativeAdView = adView;
                UniConfig.getMainActivity().addContentView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    private void removeNativeAdView() {
        // The parent check skips a view that was never attached or has already been removed.
        if (mNativeAdView != null && mNativeAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mNativeAdView.getParent()).removeView(mNativeAdView);
        }
    }
}
