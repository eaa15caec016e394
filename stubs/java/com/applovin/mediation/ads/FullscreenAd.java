// Stand-in for the AppLovin MAX SDK's full-screen ads (an ad service's client, not rebuilt here).
// loadAd reports loaded for its unit id and format, or a failure for an empty unit id; the ad is
// ready until shown. Showing a ready ad displays it, pays its revenue, rewards (rewarded ads) and
// hides it, as when the user closes it at once; showing an ad that is not ready fails. Callbacks
// are posted on the main looper.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAd {
    static final int ERROR_INVALID_AD_UNIT = -5603;
    static final Handler main = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setAdReviewListener(MaxAdReviewListener reviewListener) {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(ERROR_INVALID_AD_UNIT, "ad unit id is empty"));
                return;
            }
            ready = true;
            listener.onAdLoaded(new MaxAd(adUnitId, format, null, null));
        });
    }

    public void showAd(String placement, String customData) {
        MaxAd ad = new MaxAd(adUnitId, format, placement, null);
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(ad, new MaxError(-1, "ad is not ready")));
            return;
        }
        ready = false;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    void onShown(MaxAd ad) {
    }
}
