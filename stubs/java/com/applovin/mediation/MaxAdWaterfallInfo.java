// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see com.applovin.sdk.AppLovinSdk.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();

    String getTestName();

    List<MaxNetworkResponseInfo> getNetworkResponses();

    long getLatencyMillis();
}
