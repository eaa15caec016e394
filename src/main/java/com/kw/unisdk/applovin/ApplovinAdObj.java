/*
 * Wraps one AppLovin MAX ad object of a given kind and routes loading, readiness, showing, extra
 * parameters and teardown to it by casting adObj according to kind. App-open, interstitial and
 * rewarded ads report readiness from the SDK, while banner, MREC and native readiness lives in
 * flags that the load callbacks set and destroyAd clears. A load failure schedules another load()
 * on the main thread with exponential backoff, while a close or a failed display calls load() at
 * once. Native ads run in one of two modes fixed by loadNativeAd: a loader that holds one MaxAd
 * and renders it into a MaxNativeAdView, or a NativeAdPlacer that renders itself. In both modes
 * renderNativeAd turns the caller's pixel size and position into layout params and places the view
 * in a new full-screen FrameLayout on the main activity, kept clear of any display cutout.
 */
package com.kw.unisdk.applovin;

import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdkUtils;
import com.kw.unisdk.applovin.ApplovinNative.NativeAdPlacer;
import com.kw.unisdk.servicebasic.UniService;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.UniExecutors;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApplovinAdObj {
    private static final String TAG = ApplovinAdObj.class.getName();
    private final AppLovinService service = UniService.getActiveInstance(AppLovinService.class);

    /**
     * Set once in the constructor; every dispatch method switches on it to decide which SDK type
     * adObj is cast to.
     */
    private ApplovinAds.AdKind kind;
    /**
     * Count of load failures since the last successful load; it sets the retry delay in
     * onAdLoadFailed and is reset to 0 by onAdLoaded and onNativeLoaded.
     */
    private int retryAttempt;

    /**
     * The SDK object for this kind: MaxAppOpenAd, MaxInterstitialAd, MaxRewardedAd, MaxAdView for
     * banner and MREC, and MaxNativeAdLoader or NativeAdPlacer for native.
     */
    private Object adObj;

    // banner
    private boolean MRECIsReady;
    /**
     * Banner and MREC readiness comes from these flags, not from the SDK: onAdLoaded sets them and
     * destroyAd clears them.
     */
    private boolean bannerIsReady;

    // native
    private MaxAd nativeAd;
    /**
     * Set by onNativeLoaded or onNativeAdPlacerLoaded, cleared by destroyAd and when
     * renderNativeAd finds the held ad expired.
     */
    private boolean nativeIsReady;
    /**
     * Blocks a second native load while one is in flight. The native loaded or failed callbacks
     * clear it, and so does a loadNativeAd call that starts no load.
     */
    private boolean nativeLoading;
    /**
     * Chosen by the latest loadNativeAd call and read by rendering, hiding, showNext and destroyAd
     * to pick loader or placer handling.
     */
    private boolean isNativeAdPlacer;
    /**
     * The view built for the held native ad in loader mode; it stays referenced so the next render
     * or destroyAd can take it and its container off screen.
     */
    private MaxNativeAdView nativeAdView;

    /**
     * Height in dp used for Medium templates when isAspectRatio is set; it is multiplied by the
     * screen density to get pixels.
     */
    private static final int templateViewHeight = 255;

    /**
     * The caller must pair kind with an object of the matching SDK type, otherwise the first cast
     * in a dispatch method throws ClassCastException.
     */
    ApplovinAdObj(ApplovinAds.AdKind kind, Object adObj){
        this.kind = kind;
        this.adObj = adObj;
    }

    ApplovinAds.AdKind getKind(){
        return this.kind;
    }

    /**
     * Also the reload step for the retry, close and display-failure callbacks. NATIVE falls into
     * default and does nothing here; native loads start only through loadNativeAd.
     */
    void load(){
        switch (kind){
            case APPOPEN:
                ((MaxAppOpenAd)adObj).loadAd();
                break;
            case INTERSTITIAL:
                ((MaxInterstitialAd)adObj).loadAd();
                break;
            case REWARDED:
                ((MaxRewardedAd)adObj).loadAd();
                break;
            case BANNER:
            case MREC:
                UniLog.d(TAG, "load Ad kind: %s", kind);
                ((MaxAdView)adObj).loadAd();
                break;
            default:
                break;
        }
    }

    /**
     * Any kind not listed, including one with no load yet, reports false.
     */
    boolean isReady(){
        boolean ready = false;
        switch (kind){
            case APPOPEN:
                ready = ((MaxAppOpenAd)adObj).isReady();
                break;
            case INTERSTITIAL:
                ready = ((MaxInterstitialAd)adObj).isReady();
                break;
            case REWARDED:
                ready = ((MaxRewardedAd)adObj).isReady();
                break;
            case BANNER:
                ready = bannerIsReady;
                break;
            case MREC:
                ready = MRECIsReady;
                break;
            case NATIVE:
                ready = nativeIsReady;
                break;
            default:
                break;
        }
        return ready;
    }

    /**
     * Only the full-screen kinds use placement and customData; banner and MREC ignore them and
     * instead become visible and resume auto refresh.
     */
    void show(String placement, String customData){
        switch (kind){
            case APPOPEN:
                ((MaxAppOpenAd)adObj).showAd(placement, customData);
                break;
            case INTERSTITIAL:
                ((MaxInterstitialAd)adObj).showAd(placement, customData);
                break;
            case REWARDED:
                ((MaxRewardedAd)adObj).showAd(placement, customData);
                break;
            case BANNER:
            case MREC:
                UniLog.d(TAG, "show Ad kind: %s", kind);
                // Visibility and refresh change on the view, so they are posted to the main thread
                // rather than run on the calling thread.
                UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                    @Override
                    public void run() {
                        ((MaxAdView)adObj).setVisibility(View.VISIBLE);
                        ((MaxAdView)adObj).startAutoRefresh();
                    }
                });
                break;
            default:
                break;
        }
    }

    void setExtraParameter(String key, String value){
        // A null or empty key is dropped for every kind before any cast.
        if(key==null || key.length()==0) {
            return;
        }
        switch (kind){
            case APPOPEN:
                ((MaxAppOpenAd)adObj).setExtraParameter(key, value);
                break;
            case INTERSTITIAL:
                ((MaxInterstitialAd)adObj).setExtraParameter(key, value);
                break;
            case REWARDED:
                ((MaxRewardedAd)adObj).setExtraParameter(key, value);
                break;
            case BANNER:
            case MREC:
                ((MaxAdView)adObj).setExtraParameter(key, value);
                break;
            case NATIVE:
                // The ad placer has no loader to take extra parameters.
                if(adObj instanceof MaxNativeAdLoader)
                    ((MaxNativeAdLoader)adObj).setExtraParameter(key, value);
                break;
        }
    }

    // 仅适用于 banner\ mrec \ native 形态广告
    void destroyAd(){
        // Only banner, MREC and native have a case; other kinds do nothing. adObj itself is kept,
        // so the object is not meant to be loaded again after this.
        switch (kind){
            case BANNER:
            {
                // The view is taken out of its parent before destroy() so no layout keeps a
                // destroyed view, and its listeners are cleared first.
                MaxAdView adView = (MaxAdView) adObj;
                ViewParent adViewParent = adView.getParent();
                if(adViewParent instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) adViewParent;
                    parent.removeView(adView);
                }
                adView.setListener(null);
                adView.setRevenueListener(null);
                adView.setAdReviewListener(null);
                adView.destroy();
                // Dropping the flag makes isReady report false at once.
                bannerIsReady = false;
            }
            break;
            case MREC:{
                MaxAdView adView = (MaxAdView) adObj;
                ViewParent adViewParent = adView.getParent();
                if(adViewParent instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) adViewParent;
                    parent.removeView(adView);
                }
                adView.setListener(null);
                adView.setRevenueListener(null);
                adView.setAdReviewListener(null);
                adView.destroy();
                MRECIsReady = false;
            }
            break;
            case NATIVE:
                // Loader mode frees the held ad, the view and then the loader itself; placer mode
                // hands the whole teardown to the placer.
                if(!isNativeAdPlacer){
                    if(nativeAd != null)
                    {
                        // A failure while freeing the held ad is only logged, so the view removal
                        // and loader destroy below still run.
                        try {
                            ((MaxNativeAdLoader)adObj).destroy(nativeAd);
                        } catch (Exception e) {
                            UniLog.w(TAG, "destroy nativeAd failed", e);
                        }
                        UniLog.d(TAG, "nativeAd destroy");
                        nativeAd = null;
                    }

                    if(nativeAdView != null)
                    {
                        ViewParent nativeAdViewParent = nativeAdView.getParent();
                        if (nativeAdView.getParent() instanceof ViewGroup) {
                            ViewGroup parent = (ViewGroup)nativeAdViewParent;
                            parent.removeView(nativeAdView);
                            // The full-screen container of its render goes with it.
                            if (parent.getParent() instanceof ViewGroup) {
                                ((ViewGroup) parent.getParent()).removeView(parent);
                            }
                        }
                        UniLog.d(TAG, "nativeAdView removeView");
                        nativeAdView = null;
                    }

                    ((MaxNativeAdLoader)adObj).destroy();
                }else {
                    ((NativeAdPlacer)adObj).destroy();
                }
                // Cleared in both modes, so isReady reports false after teardown.
                nativeIsReady = false;
                break;
        }
    }

    // banner mrec
    void onAdLoaded(){
        // A successful load ends the backoff sequence, so the next failure waits 2 seconds again.
        retryAttempt = 0;
        if(kind == ApplovinAds.AdKind.BANNER){
            bannerIsReady = true;
        }else if(kind == ApplovinAds.AdKind.MREC){
            MRECIsReady = true;
        }
    }

    // native
    void onNativeAdPlacerLoaded(){
        // Unlike onNativeLoaded, this leaves retryAttempt unchanged and holds no MaxAd.
        nativeIsReady = true;
        nativeLoading = false;
    }

    void onAdLoadFailed(){
        // Delay is 2^min(6, attempts) seconds: attempts 1, 2, 3 give 2, 4 and 8 seconds, and
        // attempt 6 and later all wait 64 seconds.
        retryAttempt = retryAttempt + 1;
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // The retry is posted with the delay on the main thread and calls load(), so for NATIVE
        // nothing is reloaded here.
        UniExecutors.getInstance().mainThreadExecute(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delayMillis);
    }

    // 展示失败
    void onAdDisplayFailed() {
        // Reloads at once, with no backoff and no change to retryAttempt.
        load();
    }

    // 关闭回调
    void onAdClosed(){
        // Reloads at once so the next show has an ad ready.
        load();
    }

    //  banner 停止自动刷新
    void stopAutoRefresh(){
        ((MaxAdView)adObj).setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        ((MaxAdView)adObj).stopAutoRefresh();
    }

    //  banner 开始自动刷新
    void startAutoRefresh(){
        ((MaxAdView)adObj).startAutoRefresh();
    }

    //  banner mrec native 隐藏展示
    void hideAdView(){
        // Posted to the main thread because it changes view visibility. Banner and MREC also stop
        // refreshing; show() turns both back on.
        UniExecutors.getInstance().mainThreadExecute(new Runnable() {
            @Override
            public void run() {
                if(kind==ApplovinAds.AdKind.BANNER || kind==ApplovinAds.AdKind.MREC){
                    ((MaxAdView)adObj).setVisibility(View.GONE);
                    ((MaxAdView)adObj).stopAutoRefresh();
                }else if(kind == ApplovinAds.AdKind.NATIVE){
                    // The placer hides its own ad; in loader mode the held view, if any, is only
                    // hidden, not removed.
                    if(adObj instanceof NativeAdPlacer)
                        ((NativeAdPlacer)adObj).hideAd();
                    else if(nativeAdView != null)
                        nativeAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    // appLovin banner mrec 获取 ad 形态的 layoutInfo {origin_x:, origin_y:, width:, height:}，origin_x\origin_y 为 dp 值，width\height 为像素值
    String getAdViewLayout(){
        // getLocationOnScreen gives screen coordinates, so the origin includes any status bar or
        // cutout above the view.
        int[] location = new int[2];
        ((MaxAdView)adObj).getLocationOnScreen(location);
        // requireNonNull throws NullPointerException when there is no main activity, before any
        // conversion runs.
        int originX = AppLovinSdkUtils.pxToDp(Objects.requireNonNull(UniConfig.getMainActivity()), location[0]);
        int originY = AppLovinSdkUtils.pxToDp(UniConfig.getMainActivity(), location[1]);
        // widthDp and heightDp are only logged. The JSON carries the raw pixel width and height.
        int widthDp = AppLovinSdkUtils.pxToDp(UniConfig.getMainActivity(), ((MaxAdView)adObj).getWidth());
        int heightDp = AppLovinSdkUtils.pxToDp(UniConfig.getMainActivity(), ((MaxAdView)adObj).getHeight());
        UniLog.d(TAG, "layoutWidth : %s, layoutHeight:%s, widthPx:%s, heightPx:%s", widthDp, heightDp, ((MaxAdView)adObj).getWidth(), ((MaxAdView)adObj).getHeight());
        // origin_x and origin_y go in as dp strings, while width and height go in as pixel
        // integers; callers have to handle both units.
        JSONObject layoutInfo = new JSONObject();
        try {
            layoutInfo.put("origin_x",String.valueOf(originX));
            layoutInfo.put("origin_y",String.valueOf(originY));
            layoutInfo.put("width",((MaxAdView)adObj).getWidth());
            layoutInfo.put("height",((MaxAdView)adObj).getHeight());
        } catch(Exception e) {
            UniLog.e(TAG, "getBannerLayoutInfo error:%s", e.getMessage());
        }
        UniLog.d(TAG, "getAdViewLayout: %s", layoutInfo.toString());
        return layoutInfo.toString();
    }

    // native
    void onNativeLoaded(MaxAd nativeAd) {
        // Any ad already held is destroyed before being replaced, so at most one MaxAd is kept per
        // object.
        retryAttempt = 0;
        if(this.nativeAd != null)
        {
            ((MaxNativeAdLoader)adObj).destroy( this.nativeAd );
        }
        this.nativeAd = nativeAd;

        // Clearing the flag lets the next loadNativeAd start; the ad stays held until destroyAd,
        // expiry or a replacement.
        this.nativeLoading = false;
        this.nativeIsReady = true;
    }

    void onNativeAdLoadFailed() {
        // Only the in-flight flag is cleared; nativeIsReady and any held ad are left as they are.
        this.nativeLoading = false;
    }

    void renderNativeAd(JSONObject info) {
        // In loader mode a held ad is needed and a new view is built per render; in placer mode
        // only the positioning step runs and the placer renders itself.
        if(!isNativeAdPlacer){
            // This check runs on the calling thread, before any work is posted.
            if(nativeAd == null){
                UniLog.e(TAG, "render Native Ad error: native Ad is null");
                return;
            }
            // The old view and its container are removed first so repeated renders do not stack
            // full-screen layers; this removal is posted before the render task below.
            removeTemplateView();

            UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                @Override
                public void run() {
                    // Any layoutType other than Small, including a missing one, builds the default
                    // Medium-sized layout.
                    String layoutType = info.optString("layoutType");
                    nativeAdView = createNativeAdView(layoutType);
                    // An expired ad is not rendered. It is destroyed and dropped, and a fresh load
                    // starts, so nothing appears from this call.
                    if (nativeAd.getNativeAd() != null && nativeAd.getNativeAd().isExpired()) {
                        UniLog.d(TAG, "show native return");
                        ((MaxNativeAdLoader)adObj).destroy(nativeAd);
                        nativeAd = null;
                        nativeIsReady = false;
                        ((MaxNativeAdLoader)adObj).loadAd();
                        return;
                    }
                    String bgColor = info.optString("bgColor");
                    // A missing key (empty text) or an explicit JSON null (the text "null") leaves
                    // the background unchanged.
                    if(!bgColor.isEmpty() && !bgColor.equals("null")){
                        // Color.parseColor throws IllegalArgumentException for strings it cannot
                        // parse, such as a color name it does not know, and that ends this task
                        // before render.
                        nativeAdView.setBackgroundColor(Color.parseColor(bgColor));
                    }
                    ((MaxNativeAdLoader)adObj).render(nativeAdView, nativeAd);
                    // Positioning runs after render so the view is filled before it is attached to
                    // its container.
                    updateViewPosSize(info);
                }
            });
        }else {
            // The layout is built on the main thread because it creates and adds views.
            UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                @Override
                public void run() {
                    updateViewPosSize(info);
                }
            });
        }
    }

    void loadNativeAd(JSONObject adSpace, boolean isAdPlacer){
        // A second call while a load is in flight is rejected and also does not change the mode.
        if( nativeLoading ){
            UniLog.e(TAG, "load native error: native is Loading");
            return;
        }
        // The mode is recorded before any load starts, so render and destroy follow the mode of
        // the latest accepted call.
        this.isNativeAdPlacer = isAdPlacer;
        nativeLoading = true;
        if(!isAdPlacer){
            // The loader is used only while no ad is held. Otherwise the existing ad is kept and
            // no load starts, so nothing is in flight.
            if(nativeAd == null){
                UniLog.d(TAG, "load native");
                ((MaxNativeAdLoader)adObj).loadAd();
            }else{
                UniLog.e(TAG,"load native error：nativeAd ！= null ");
                nativeLoading = false;
            }
        }else{
            UniLog.d(TAG, "info %s", adSpace);
            // An empty or null spec starts nothing, so the in-flight flag is cleared here.
            if(adSpace == null || adSpace.length()==0){
                UniLog.e(TAG, "load native ad placer param is null");
                nativeLoading = false;
                return;
            }
            // The binder picks its template from layoutType the same way as loader mode, and the
            // placer receives it with the full spec.
            String layoutType = adSpace.optString("layoutType");
            MaxNativeAdViewBinder binder = createNativeAdViewBinder(layoutType);
            ((NativeAdPlacer)adObj).loadAds(binder, adSpace);
        }
    }

    /**
     * Only the placer can rotate ads; in loader mode the call is just logged.
     */
    void nativeAdShowNext() {
        if(isNativeAdPlacer)
            ((NativeAdPlacer)adObj).showNextAd();
        else
            UniLog.e(TAG, "native Ad Show Next error: not placer model");
    }

    // private

    private void updateViewPosSize(JSONObject info){
        // Reads the caller's pixel values; optInt and optBoolean give 0 and false for missing
        // keys, so a spec with no size falls into the default-size branches.
        String layoutType = info.optString("layoutType");
        int widthPx = info.optInt("width");
        int heightPx = info.optInt("height");
        boolean isAspectRatio = info.optBoolean("isAspectRatio");
        int xPx = info.optInt("posX");
        int yPx = info.optInt("posY");
        UniLog.d(TAG, "layoutType：%s, widthPx：%s, heightPx：%s, isAspectRatio：%s, xPx：%s, yPx：%s", layoutType, widthPx, heightPx, isAspectRatio, xPx, yPx);

        // Medium with isAspectRatio keeps the caller's width:height ratio but fixes the height at
        // 255 dp in pixels. For example, at density 3 an input of 900x600 px gives ratio 1.5,
        // heightPx 765 and widthPx 1147. A zero height has no ratio and keeps the default size.
        if(layoutType.equals(NativeTemplateType.Medium.toString()) && isAspectRatio && heightPx != 0){
            DisplayMetrics metrics = UniConfig.getMainActivity().getResources().getDisplayMetrics();
            float ratio = (float)widthPx / heightPx;
            heightPx = (int) (templateViewHeight * metrics.density);
            widthPx = (int)(heightPx * ratio);
            UniLog.d(TAG, " 计算dpi之后的 heightPx :%s, widthPx: %s", heightPx, widthPx);
        }

        // The casts to int drop the fractional dp, and the render methods turn dp back into
        // pixels, so the final size can come out a pixel or so smaller than asked.
        int widthDp = (int)ApplovinAdUtils.convertPixelsToDp(UniConfig.getMainActivity(), widthPx);
        int heightDp = (int)ApplovinAdUtils.convertPixelsToDp(UniConfig.getMainActivity(), heightPx);
        int xDp = (int)ApplovinAdUtils.convertPixelsToDp(UniConfig.getMainActivity(), xPx);
        int yDp = (int)ApplovinAdUtils.convertPixelsToDp(UniConfig.getMainActivity(), yPx);
        UniLog.d(TAG, "传入的 widthPx: %s, heightPx: %s, 安卓需要的 widthDp: %s, heightDp: %s, 位置信息 posX: %s, posY, %s ", info.optInt("width") ,info.optInt("height") ,widthDp, heightDp, xDp, yDp);
        // isPosition true places by absolute x and y; otherwise positionCode, 0 when missing, is
        // turned into a gravity.
        if(info.optBoolean("isPosition")){
            // A zero width or height leaves the layout params at full width and wrapped height.
            if(widthPx==0 || heightPx==0) {
                renderDefaultSizeAtPosition(xDp, yDp);
            }else{
                renderCustomSizeAtPosition(widthDp, heightDp, xDp, yDp);
            }
        }else{
            int positionCode = info.optInt("positionCode");
            if(widthPx==0 || heightPx==0) {
                renderDefaultSizeAtPositionCode(positionCode);
            }else{
                renderCustomSizeAtPositionCode(widthDp, heightDp, positionCode);
            }
        }
    }

    /**
     * Each render adds a new full-screen FrameLayout to the activity's content, taken off again
     * with the ad view it holds. The value -1 for positionCode marks absolute x and y placement.
     */
    private void renderDefaultSizeAtPosition(int x, int y){
        FrameLayout nativeAdLayout = new FrameLayout(UniConfig.getMainActivity());
        // With -1 the margins come from x and y, each kept no smaller than the cutout inset on its
        // side.
        FrameLayout.LayoutParams nativeAdLayoutParams = getLayoutParams(x, y, -1);
        UniConfig.getMainActivity().addContentView(nativeAdLayout,  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if(!isNativeAdPlacer)
            nativeAdLayout.addView(nativeAdView, nativeAdLayoutParams);
        else
            ((NativeAdPlacer)adObj).renderAd(nativeAdLayout, nativeAdLayoutParams);
    }

    /**
     * Places the view by gravity alone at full width and wrapped height, inside a new full-screen
     * container added to the activity's content.
     */
    private void renderDefaultSizeAtPositionCode(int positionCode){
        FrameLayout nativeAdLayout = new FrameLayout(UniConfig.getMainActivity());
        // x and y are ignored for a position code, so zeros are passed.
        FrameLayout.LayoutParams nativeAdLayoutParams = getLayoutParams(0, 0, positionCode);
        UniConfig.getMainActivity().addContentView(nativeAdLayout,  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if(!isNativeAdPlacer)
            nativeAdLayout.addView(nativeAdView, nativeAdLayoutParams);
        else
            ((NativeAdPlacer)adObj).renderAd(nativeAdLayout, nativeAdLayoutParams);
    }

    /**
     * Places the view at absolute x and y with an explicit size in a new full-screen container
     * added to the activity's content.
     */
    private void renderCustomSizeAtPosition(int widthDp, int heightDp, int x, int y){
        FrameLayout nativeAdLayout = new FrameLayout(UniConfig.getMainActivity());
        FrameLayout.LayoutParams nativeAdLayoutParams = getLayoutParams(x, y, -1);
        // Width and height are turned from dp back to pixels with the current display metrics,
        // replacing the full-width and wrapped-height defaults.
        nativeAdLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, UniConfig.getMainActivity().getResources().getDisplayMetrics());
        nativeAdLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, UniConfig.getMainActivity().getResources().getDisplayMetrics());
        UniConfig.getMainActivity().addContentView(nativeAdLayout,  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if(!isNativeAdPlacer)
            nativeAdLayout.addView(nativeAdView, nativeAdLayoutParams);
        else
            ((NativeAdPlacer)adObj).renderAd(nativeAdLayout, nativeAdLayoutParams);
    }

    /**
     * Places the view by gravity with an explicit size in a new full-screen container added to the
     * activity's content.
     */
    private void renderCustomSizeAtPositionCode(int widthDp, int heightDp, int positionCode){
        FrameLayout nativeAdLayout = new FrameLayout(UniConfig.getMainActivity());
        FrameLayout.LayoutParams nativeAdLayoutParams = getLayoutParams(0, 0, positionCode);
        nativeAdLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, UniConfig.getMainActivity().getResources().getDisplayMetrics() );
        nativeAdLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, UniConfig.getMainActivity().getResources().getDisplayMetrics() );
        UniConfig.getMainActivity().addContentView(nativeAdLayout,  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if(!isNativeAdPlacer)
            nativeAdLayout.addView(nativeAdView, nativeAdLayoutParams);
        else
            ((NativeAdPlacer)adObj).renderAd(nativeAdLayout, nativeAdLayoutParams);
    }

    /**
     * The null check happens at call time, but the posted task reads nativeAdView again when it
     * runs on the main thread.
     */
    private void removeTemplateView() {
        if(nativeAdView != null) {
            UniExecutors.getInstance().mainThreadExecute(new Runnable(){
                @Override
                public void run() {
                    // The cast runs before the instanceof test, so a parent that is not a
                    // ViewGroup would throw ClassCastException; a view with no parent gives null
                    // and is skipped.
                    ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                    if (parent instanceof ViewGroup) {
                        parent.removeView(nativeAdView);
                        // The full-screen container of its render goes with it.
                        if (parent.getParent() instanceof ViewGroup) {
                            ((ViewGroup) parent.getParent()).removeView(parent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the params for the ad inside its full-screen container: gravity from positionCode and
     * margins that respect the display cutout for absolute placement.
     */
    private FrameLayout.LayoutParams getLayoutParams(int x, int y, int positionCode) {
        // Full width and wrapped height are defaults that the custom-size methods overwrite.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = ApplovinAdUtils.getLayoutGravityForPositionCode(positionCode);
        // Cutout insets are in pixels, while x and y arrive in dp and are converted before
        // comparing.
        Insets insets = getInsets();
        int leftMargin = insets.left;
        int topMargin = insets.top;
        lp.bottomMargin = insets.bottom;
        lp.rightMargin = insets.right;
        // Example: with a top inset of 80 px and y = 10 dp at density 3, the custom margin is 30
        // px, which is under 80, so the top margin stays 80.
        if(positionCode == -1){
            int customLeftMargin = (int)ApplovinAdUtils.convertDpToPixel(UniConfig.getMainActivity(), x);
            if(customLeftMargin >= leftMargin){
                leftMargin = customLeftMargin;
            }
            int customTopMargin = (int)ApplovinAdUtils.convertDpToPixel(UniConfig.getMainActivity(), y);
            if(customTopMargin >= topMargin){
                topMargin = customTopMargin;
            }
            lp.leftMargin = leftMargin;
            lp.topMargin = topMargin;
        }else{
            // With a position code, every margin is zeroed and gravity alone places the view.
            lp.bottomMargin = 0;
            lp.rightMargin = 0;
            lp.leftMargin = 0;
            // Code 0 alone keeps the top cutout inset as a top margin; other codes leave the top
            // margin at 0.
            if(positionCode == 0){
                lp.topMargin = topMargin;
            }
        }
        return lp;
    }

    /**
     * Returns all-zero insets unless the device runs Android P or later and the window reports a
     * display cutout.
     */
    private Insets getInsets() {
        //适配刘海屏
        Insets insets = Insets.of(0, 0, 0, 0);
        // Each step is checked for null, because the window or root insets may be missing, for
        // example before the view is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && UniConfig.getMainActivity().getWindow()!=null
                && UniConfig.getMainActivity().getWindow().getDecorView().getRootWindowInsets()!=null
                && UniConfig.getMainActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout()!=null){

            DisplayCutout displayCutout = UniConfig.getMainActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            insets = Insets.of(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                    displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
        }
        return insets;
    }

    /**
     * toString gives the constant's name, and that name is what layoutType values are compared
     * with.
     */
    public enum NativeTemplateType
    {
        Small,
        Medium
    }

    /**
     * A new view is built for each render; in loader mode it is filled by render() afterwards.
     */
    private MaxNativeAdView createNativeAdView(String layoutType) {
        UniLog.d(TAG,"createNativeAdView");
        MaxNativeAdViewBinder binder = createNativeAdViewBinder(layoutType);
        return new MaxNativeAdView(binder, UniConfig.getMainActivity());
    }

    /**
     * Both templates must hold the same view ids, since one binder shape is used for either
     * layout.
     */
    private MaxNativeAdViewBinder createNativeAdViewBinder(String layoutType) {
        UniLog.d(TAG,"createNativeAdViewBinder");
        int layoutId = R.layout.native_custom_ad_view;
        // Only an exact, case-sensitive match on Small picks the small layout; every other value,
        // empty included, uses the default one.
        if(layoutType.equals(NativeTemplateType.Small.toString())){
            layoutId = R.layout.native_custom_ad_small_view;
        }
        return new MaxNativeAdViewBinder.Builder( layoutId )
                .setTitleTextViewId( R.id.title_text_view )
                .setBodyTextViewId( R.id.body_text_view )
                .setStarRatingContentViewGroupId( R.id.star_rating_view )
                .setAdvertiserTextViewId( R.id.advertiser_text_view )
                .setIconImageViewId( R.id.icon_image_view )
                .setMediaContentViewGroupId( R.id.media_view_container )
                .setOptionsContentViewGroupId( R.id.options_view )
                .setCallToActionButtonId( R.id.cta_button )
                .build();
    }
}
