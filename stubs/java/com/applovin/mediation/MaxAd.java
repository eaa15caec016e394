// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see com.applovin.sdk.AppLovinSdk.
// An ad of a unit id and format; a shown ad carries its placement. Stand-in ads earn no revenue.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public AppLovinSdkUtils.Size getSize() {
        return format.getSize();
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public double getRevenue() {
        return 0;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    public String getCreativeId() {
        return null;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }

    public long getRequestLatencyMillis() {
        return 0;
    }

    public String getDspName() {
        return null;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
