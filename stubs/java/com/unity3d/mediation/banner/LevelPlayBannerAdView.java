// Stand-in for LevelPlay's banner view (an ad service's client, not rebuilt here). loadAd adds its
// ad view, a placeholder of its size (BANNER unless set), as a child and reports loaded with that
// size, or a failure for an empty unit id; while refresh is not paused it loads again every 60
// seconds. Callbacks are posted on the main looper.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends FrameLayout {
    static final long REFRESH_MILLIS = 60_000;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
    private String placementName;
    private LevelPlayBannerAdViewListener listener;
    private boolean refreshPaused;
    private boolean destroyed;
    private final Runnable refresh = this::loadAd;

    public LevelPlayBannerAdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setAdSize(LevelPlayAdSize adSize) {
        this.adSize = adSize;
    }

    public LevelPlayAdSize getAdSize() {
        return adSize;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.removeCallbacks(refresh);
        main.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.ERROR_INVALID_AD_UNIT, "ad unit id is empty"));
                return;
            }
            // A plain colored view of the set size stands in for the ad that the real SDK fetches
            // over the network.
            removeAllViews();
            View adView = new View(getContext());
            adView.setBackgroundColor(Color.rgb(0x43, 0xa0, 0x47));
            addView(adView, new LayoutParams(dp(adSize.getWidth()), dp(adSize.getHeight())));
            LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId, "banner", adSize, placementName);
            listener.onAdLoaded(info);
            listener.onAdDisplayed(info);
            if (!refreshPaused) {
                main.postDelayed(refresh, REFRESH_MILLIS);
            }
        });
    }

    public void pauseAutoRefresh() {
        refreshPaused = true;
        main.removeCallbacks(refresh);
    }

    public void resumeAutoRefresh() {
        if (refreshPaused) {
            refreshPaused = false;
            main.postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    public void destroy() {
        destroyed = true;
        main.removeCallbacks(refresh);
        removeAllViews();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
