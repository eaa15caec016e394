// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see com.applovin.sdk.AppLovinSdk.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
