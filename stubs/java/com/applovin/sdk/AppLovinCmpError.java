// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see AppLovinSdk.
package com.applovin.sdk;

public class AppLovinCmpError {
    public enum Code {
        INTEGRATION_ERROR(1);

        private final int value;

        Code(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Code code;
    private final int cmpCode;
    private final String cmpMessage;

    AppLovinCmpError(Code code, int cmpCode, String cmpMessage) {
        this.code = code;
        this.cmpCode = cmpCode;
        this.cmpMessage = cmpMessage;
    }

    public Code getCode() {
        return code;
    }

    public int getCmpCode() {
        return cmpCode;
    }

    public String getCmpMessage() {
        return cmpMessage;
    }
}
