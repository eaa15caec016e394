// Stand-in for LevelPlay (an ad service client, not rebuilt); see LevelPlay.
// A shown ad rewards one unit named after its placement.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayFullscreenAd;

public class LevelPlayRewardedAd extends LevelPlayFullscreenAd {
    public LevelPlayRewardedAd(String adUnitId) {
        super(adUnitId, "rewarded_video");
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onShown(LevelPlayAdInfo info) {
        String name = info.getPlacementName() == null ? "DefaultPlacement" : info.getPlacementName();
        ((LevelPlayRewardedAdListener) listener).onAdRewarded(new LevelPlayReward(name, 1), info);
    }
}
