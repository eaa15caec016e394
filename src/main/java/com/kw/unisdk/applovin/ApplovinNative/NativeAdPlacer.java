/*
 * Places native ads in a scrolling list and shows that list in a caller's FrameLayout. loadAds
 * first builds the placement settings and a MaxRecyclerAdapter over blank content rows on the
 * calling thread. It then posts UI setup and the ad load to the main thread. renderAd attaches the
 * inflated overlay, and the placer's load callbacks report the first load to ApplovinAds and queue
 * the positions of later ads. showNextAd scrolls through that queue in order, and destroy tears
 * everything down. The settings setters, hideAd and renderAd all rely on fields that loadAds and
 * its posted task fill in.
 */
package com.kw.unisdk.applovin.ApplovinNative;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings;
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.kw.unisdk.applovin.ApplovinAdUtils;
import com.kw.unisdk.applovin.ApplovinAds;
import com.kw.unisdk.applovin.R;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.UniExecutors;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public class NativeAdPlacer implements MaxAdPlacer.Listener {
    private static final String TAG = NativeAdPlacer.class.getCanonicalName();

    private final Activity activity;
    private final String adUnitId;
    private final ApplovinAds ads;
    private MaxAdPlacer adPlacer;
    private MaxRecyclerAdapter adAdapter;
    private RecyclerView recyclerView;
    private MaxAdPlacerSettings settings;
    private View nativeOverlayView;

    /**
     * Floor for the repeating interval: a configured value below 2, including a missing key read
     * as 0, is raised to 2.
     */
    private int adMinIntervalValue = 2;
    /**
     * Set by the first onAdLoaded and cleared only in destroy's main-thread task, so the loaded
     * notice goes out once per load cycle.
     */
    private boolean adLoaded = false;
    /**
     * Positions of ads loaded after the first, in arrival order; showNextAd consumes them from the
     * head.
     */
    private final Queue<Integer> adPositions = new LinkedList<>();

    public NativeAdPlacer(Activity activity, String adUnitId, ApplovinAds ads) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.ads = ads;
    }

    /**
     * initAdAdapter finishes before the task is posted, so adAdapter and adPlacer are already set
     * when the main-thread task reads them.
     */
    public void loadAds(MaxNativeAdViewBinder viewBinder, JSONObject info) {
        initAdAdapter(info);
        UniExecutors.getInstance().mainThreadExecute(new Runnable() {
            @Override
            public void run() {
                initAdUIAndLoadAds(viewBinder, info);
            }
        });
    }

    private void initAdAdapter(JSONObject info) {

        // optInt and optBoolean give 0 and false for missing keys, so an empty config yields no
        // content rows, no fixed first ad and the minimum interval.
        int listCount = info.optInt("placerListCount");
        int repeatingInterval = info.optInt("repeatingInterval");
        boolean firstPositionIsAd = info.optBoolean("firstPosIsAd");

        // 内容适配器
        List<String> contentItems = new ArrayList<>();
        // Rows hold only a single space; they exist to give the ads positions between them. A
        // listCount of 0 or less leaves the list empty.
        for (int i = 1; i <= listCount; i++) {
            contentItems.add(" ");
        }
        NativeAdAdapter contentAdapter = new NativeAdAdapter(contentItems);

        // 占位规则
        settings = new MaxAdPlacerSettings(adUnitId);
        if (firstPositionIsAd) {
            settings.addFixedPosition(0);
        }
        // Example: repeatingInterval 5 stays 5, while 1 or a missing value becomes 2.
        settings.setRepeatingInterval(Math.max(repeatingInterval, adMinIntervalValue));

        // 广告适配器
        MaxRecyclerAdapter adAdapter = new MaxRecyclerAdapter(settings, contentAdapter, activity);
        adAdapter.setListener(this);

        this.adAdapter = adAdapter;
        this.adPlacer = adAdapter.getAdPlacer();
    }

    private void initAdUIAndLoadAds(MaxNativeAdViewBinder viewBinder, JSONObject info) {
        boolean disableDragEvent = info.optBoolean("disableDragEvent");
        int viewWidth = info.optInt("width");
        int viewHeight = info.optInt("height");
        // The configured width and height go through ApplovinAdUtils.convertPixelsToDp and are
        // cast to int, dropping any fraction.
        int width = (int) ApplovinAdUtils.convertPixelsToDp(activity, viewWidth);
        int height = (int) ApplovinAdUtils.convertPixelsToDp(activity, viewHeight);

        // 广告数据和UI
        if (nativeOverlayView == null) {
            nativeOverlayView = activity.getLayoutInflater().inflate(R.layout.native_recycler_view, null);
            recyclerView = nativeOverlayView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity.getBaseContext()));
        }

        // 实现禁用拖动事件
        recyclerView.setVisibility(View.GONE);
        if (disableDragEvent) {
            disableDragEvents();
        } else {
            // A reused list drops the touch blocker of an earlier load.
            recyclerView.setOnTouchListener(null);
        }

        recyclerView.setAdapter(adAdapter);
        adPlacer.setNativeAdViewBinder(viewBinder);
        // When either size is 0, for example because a key is missing, no size is passed and the
        // placer keeps its own size.
        if (width != 0 && height != 0) {
            adPlacer.setAdSize(width, height);
        }
        // The load starts only after the adapter is attached and the view binder is set.
        adAdapter.loadAds();
    }

    public void renderAd(FrameLayout flAdPlaceholder, FrameLayout.LayoutParams layoutParams) {
        // A render that runs before the posted setup has inflated the overlay only logs and
        // returns.
        if (flAdPlaceholder == null || nativeOverlayView == null) {
            UniLog.e(TAG, "layout :%s, nativeOverlayView : %s", flAdPlaceholder, nativeOverlayView);
            return;
        }

        // 防止嵌套; the container of the previous render goes with it.
        ViewParent parent = nativeOverlayView.getParent();
        // Android's addView throws if the child already has a parent, so the overlay is first
        // detached from its last host. Example: after a render into A inside B, the next render
        // removes the overlay from A and A from B.
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(nativeOverlayView);
            if (viewGroup.getParent() instanceof ViewGroup) {
                ((ViewGroup) viewGroup.getParent()).removeView(viewGroup);
            }
        }

        flAdPlaceholder.addView(nativeOverlayView, layoutParams);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The layout and redraw requests make the newly added overlay appear.
        flAdPlaceholder.requestLayout();
        flAdPlaceholder.invalidate();
    }

    public void hideAd() {
        // Needs recyclerView, which the posted setup of loadAds creates.
        recyclerView.setVisibility(View.GONE);
    }

    public void destroy() {
        // Nulling each field makes a second destroy skip the calls already made.
        if (adAdapter != null) {
            adAdapter.destroy();
            adAdapter = null;
        }

        if (adPlacer != null) {
            adPlacer.destroy();
            adPlacer = null;
        }

        if (nativeOverlayView != null) {
            // View removal runs on the main thread, while the position queue is cleared at once on
            // the calling thread.
            UniExecutors.getInstance().mainThreadExecute(new Runnable() {
                @Override
                public void run() {
                    View nativeOverlayView = NativeAdPlacer.this.nativeOverlayView;
                    // An earlier destroy's task may have taken it already.
                    if (nativeOverlayView == null) {
                        return;
                    }
                    ViewParent parent = nativeOverlayView.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) parent;
                        viewGroup.removeView(nativeOverlayView);
                        // The container of its render goes with it.
                        if (viewGroup.getParent() instanceof ViewGroup) {
                            ((ViewGroup) viewGroup.getParent()).removeView(viewGroup);
                        }
                    }

                    // With the overlay cleared, the next loadAds inflates a fresh one, and
                    // adLoaded is reset so that its first load notifies again.
                    NativeAdPlacer.this.nativeOverlayView = null;
                    NativeAdPlacer.this.adLoaded = false;
                }
            });
        }
        adPositions.clear();
    }

    /**
     * These three setters need settings, which is created by loadAds.
     */
    public void resetFixedPositions() {
        settings.resetFixedPositions();
    }

    public void addFixedPosition(int fixedPosition) {
        settings.addFixedPosition(fixedPosition);
    }

    public void setRepeatingInterval(int repeatingInterval) {
        settings.setRepeatingInterval(repeatingInterval);
    }

    /**
     * Each call consumes one queued position, even when it does not scroll. An empty queue yields
     * null and does nothing. A position the placer no longer reports as an ad is skipped.
     */
    public void showNextAd() {
        Integer position = adPositions.poll();
        UniLog.d(TAG, "showNextAd position %s", position);
        if (position != null && adPlacer.isAdPosition(position)) {
            scrollToPosition(position);
        }
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            // Does nothing before the overlay's list exists.
            recyclerView.smoothScrollToPosition(position);
        }
    }

    // 禁用拖动事件
    public void disableDragEvents() {
        UniLog.d(TAG, "disableDragEvents");
        // The listener returns true and so consumes every touch, so the user cannot drag the list,
        // but smoothScrollToPosition still moves it.
        recyclerView.setOnTouchListener((view, event) -> true);
    }

    @Override
    public void onAdLoaded(int position) {
        UniLog.d(TAG, "广告加载成功，位置: " + position);
        // The first load is not queued. Example: loads at 0, 3 and 6 notify once for 0 and queue 3
        // then 6.
        if (!adLoaded) {
            ads.onNativeAdPlacerLoaded(adUnitId);
            adLoaded = true;
        } else {
            adPositions.offer(position);
        }
    }

    @Override
    public void onAdRemoved(int position) {
        // Removal only logs; a stale queued position is filtered in showNextAd.
        UniLog.d(TAG, "广告已移除，位置: " + position);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        // Clicks and paid revenue are forwarded unchanged to ApplovinAds.
        ads.onNativeAdPlacerClick(ad);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        ads.onNativeAdPlacerRevenuePaid(ad);
    }
}
