// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see MaxNativeAdLoader.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    private final String title;
    private final String body;
    private final String callToAction;

    public MaxNativeAd(String title, String body, String callToAction) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
    }

    /** The ad of a unit id: its title names the unit. */
    public static MaxNativeAd of(String adUnitId) {
        return new MaxNativeAd("Ad " + adUnitId, "Sponsored content of " + adUnitId, "Install");
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public boolean isExpired() {
        return false;
    }
}
