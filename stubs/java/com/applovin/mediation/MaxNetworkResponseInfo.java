// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see com.applovin.sdk.AppLovinSdk.
package com.applovin.mediation;

import android.os.Bundle;

public interface MaxNetworkResponseInfo {
    int getAdLoadState();

    MaxMediatedNetworkInfo getMediatedNetwork();

    Bundle getCredentials();

    boolean isBidding();

    MaxError getError();

    long getLatencyMillis();
}
