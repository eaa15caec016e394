// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see AppLovinSdk.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR,
        OTHER
    }

    private final String countryCode;
    private final boolean testMode;
    private final ConsentFlowUserGeography geography;

    AppLovinSdkConfiguration(String countryCode, boolean testMode, ConsentFlowUserGeography geography) {
        this.countryCode = countryCode;
        this.testMode = testMode;
        this.geography = geography;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isTestModeEnabled() {
        return testMode;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return geography;
    }
}
