// Stand-in for Google UMP (no consent server here); see ConsentInformation.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentDebugSettings debugSettings;

    public ConsentDebugSettings getConsentDebugSettings() {
        return debugSettings;
    }

    public static class Builder {
        private final ConsentRequestParameters params = new ConsentRequestParameters();

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            params.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return params;
        }
    }
}
