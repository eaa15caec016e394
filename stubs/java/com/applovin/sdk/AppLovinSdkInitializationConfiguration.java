// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see AppLovinSdk.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.mediation.MaxSegmentCollection;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private String mediationProvider;
    private MaxSegmentCollection segments;

    private AppLovinSdkInitializationConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey);
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public static class Builder {
        private final AppLovinSdkInitializationConfiguration config;

        Builder(String sdkKey) {
            config = new AppLovinSdkInitializationConfiguration(sdkKey == null ? "" : sdkKey);
        }

        public Builder setMediationProvider(String provider) {
            config.mediationProvider = provider;
            return this;
        }

        public Builder setSegmentCollection(MaxSegmentCollection segments) {
            config.segments = segments;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return config;
        }
    }
}
