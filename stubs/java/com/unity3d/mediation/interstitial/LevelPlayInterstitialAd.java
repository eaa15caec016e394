// Stand-in for LevelPlay (an ad service client, not rebuilt); see LevelPlay.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayFullscreenAd;

public class LevelPlayInterstitialAd extends LevelPlayFullscreenAd {
    public LevelPlayInterstitialAd(String adUnitId) {
        super(adUnitId, "interstitial");
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }
}
