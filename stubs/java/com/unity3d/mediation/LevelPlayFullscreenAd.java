// Stand-in for LevelPlay's interstitial and rewarded ads (an ad service's client, not rebuilt here).
// loadAd reports loaded for its unit id, or a failure for an empty unit id; showing a ready ad
// displays it, sends an impression to IronSource's impression listeners, rewards (rewarded ads) and
// closes it. Callbacks are posted on the main looper.
package com.unity3d.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

public abstract class LevelPlayFullscreenAd {
    protected static final Handler main = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final String adFormat;
    protected LevelPlayInterstitialAdListener listener;
    private boolean ready;

    protected LevelPlayFullscreenAd(String adUnitId, String adFormat) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void loadAd() {
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.ERROR_INVALID_AD_UNIT, "ad unit id is empty"));
                return;
            }
            ready = true;
            listener.onAdLoaded(new LevelPlayAdInfo(adUnitId, adFormat, null, null));
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity, String placementName) {
        LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId, adFormat, null, placementName);
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.ERROR_NOT_READY, "ad is not ready"), info));
            return;
        }
        ready = false;
        // In the real SDK the ad stays on screen until the user closes it and can report clicks;
        // here display, impression, reward and close all fire in one posted task.
        main.post(() -> {
            listener.onAdDisplayed(info);
            IronSource.dispatchImpression(new ImpressionData(info));
            onShown(info);
            listener.onAdClosed(info);
        });
    }

    protected void onShown(LevelPlayAdInfo info) {
    }
}
