// Stand-in for LevelPlay (an ad service client, not rebuilt); see LevelPlay.
// The ad of a unit id, format, size and placement; stand-in ads earn no revenue.
package com.unity3d.mediation;

import java.util.Locale;

public class LevelPlayAdInfo {
    private final String adUnitId;
    private final String adFormat;
    private final LevelPlayAdSize adSize;
    private final String placementName;

    public LevelPlayAdInfo(String adUnitId, String adFormat, LevelPlayAdSize adSize, String placementName) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.adSize = adSize;
        this.placementName = placementName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdUnitName() {
        return adUnitId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public LevelPlayAdSize getAdSize() {
        return adSize;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getAuctionId() {
        return "";
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getAb() {
        return "A";
    }

    public String getSegmentName() {
        return "";
    }

    public String getAdNetwork() {
        return "ironsource";
    }

    public String getInstanceName() {
        return "Bidding";
    }

    public String getInstanceId() {
        return "0";
    }

    /**
     * Always 0 here, while the real SDK reports the ad's revenue; the network, instance, auction
     * and precision values are fixed too.
     */
    public Double getRevenue() {
        return 0.0;
    }

    public String getPrecision() {
        return "BID";
    }

    public String getEncryptedCPM() {
        return "";
    }
}
