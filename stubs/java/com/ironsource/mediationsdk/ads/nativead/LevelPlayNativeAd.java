// Stand-in for LevelPlay's native ad (an ad service's client, not rebuilt here). Built with no unit
// id, it loads under the one unit AD_UNIT: loadAd reports an ad with a title, body, call to action
// and a plain icon; registering it in a NativeAdLayout counts its impression. Callbacks are posted on
// the main looper.
package com.ironsource.mediationsdk.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdDataInterface;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

public class LevelPlayNativeAd implements NativeAdDataInterface {
    public static final String AD_UNIT = "DefaultNativeAdUnit";
    private static final Handler main = new Handler(Looper.getMainLooper());

    private LevelPlayNativeAdListener listener;
    private boolean loaded;
    private NativeAdLayout layout;

    public void setListener(LevelPlayNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always loads fixed assets, whereas the real SDK fetches an ad and can call onAdLoadFailed,
     * which this stub never does.
     */
    public void loadAd() {
        main.post(() -> {
            loaded = true;
            listener.onAdLoaded(this, new AdInfo(AD_UNIT));
        });
    }

    public void destroyAd() {
        loaded = false;
        layout = null;
    }

    /** The layout this ad was registered in, or null. */
    public NativeAdLayout getNativeAdLayout() {
        return layout;
    }

    /**
     * Unlike the real SDK, this tracks no clicks, so onAdClicked never fires.
     */
    void register(NativeAdLayout layout) {
        this.layout = layout;
        main.post(() -> listener.onAdImpression(this, new AdInfo(AD_UNIT)));
    }

    @Override
    public String getTitle() {
        return loaded ? "Ad " + AD_UNIT : null;
    }

    @Override
    public String getBody() {
        return loaded ? "Sponsored content of " + AD_UNIT : null;
    }

    @Override
    public String getCallToAction() {
        return loaded ? "Install" : null;
    }

    @Override
    public Image getIcon() {
        return loaded ? new Image(new ColorDrawable(Color.rgb(0xfb, 0x8c, 0x00)), null) : null;
    }

    public static class Builder {
        public LevelPlayNativeAd build() {
            return new LevelPlayNativeAd();
        }
    }
}
