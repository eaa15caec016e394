// Stand-in for the LevelPlay (ironSource) SDK (an ad service client, not rebuilt); see com.unity3d.mediation.LevelPlay.
package com.ironsource.mediationsdk.impressionData;

import com.unity3d.mediation.LevelPlayAdInfo;

public class ImpressionData {
    private final LevelPlayAdInfo info;

    public ImpressionData(LevelPlayAdInfo info) {
        this.info = info;
    }

    public String getMediationAdUnitId() {
        return info.getAdUnitId();
    }

    public String getMediationAdUnitName() {
        return info.getAdUnitName();
    }

    public String getAdFormat() {
        return info.getAdFormat();
    }

    public String getPlacement() {
        return info.getPlacementName();
    }

    public String getAuctionId() {
        return info.getAuctionId();
    }

    public String getCountry() {
        return info.getCountry();
    }

    public String getAb() {
        return info.getAb();
    }

    public String getSegmentName() {
        return info.getSegmentName();
    }

    public String getAdNetwork() {
        return info.getAdNetwork();
    }

    public String getInstanceName() {
        return info.getInstanceName();
    }

    public String getInstanceId() {
        return info.getInstanceId();
    }

    public Double getRevenue() {
        return info.getRevenue();
    }

    public String getPrecision() {
        return info.getPrecision();
    }

    public String getEncryptedCPM() {
        return info.getEncryptedCPM();
    }
}
