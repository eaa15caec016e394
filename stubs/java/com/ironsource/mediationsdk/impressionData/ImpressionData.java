// Stand-in for the LevelPlay (ironSource) SDK (an ad service client, not rebuilt); see com.unity3d.mediation.LevelPlay.
package com.ironsource.mediationsdk.impressionData;

import com.unity3d.mediation.LevelPlayAdInfo;

public class ImpressionData extends LevelPlayAdInfo {
    public ImpressionData(LevelPlayAdInfo info) {
        super(info.getAdUnitId(), info.getAdFormat(), info.getAdSize(), info.getPlacementName());
    }

    public String getMediationAdUnitId() {
        return getAdUnitId();
    }

    public String getMediationAdUnitName() {
        return getAdUnitName();
    }

    public String getPlacement() {
        return getPlacementName();
    }
}
