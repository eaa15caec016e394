// Stand-in for the LevelPlay (ironSource) SDK (an ad service client, not rebuilt); see com.unity3d.mediation.LevelPlay.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import com.unity3d.mediation.LevelPlayAdInfo;

public class AdInfo extends LevelPlayAdInfo {
    public AdInfo(String adUnit) {
        super(adUnit, "native", null, null);
    }

    public String getAdUnit() {
        return getAdUnitId();
    }
}
