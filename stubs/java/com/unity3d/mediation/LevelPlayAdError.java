// Stand-in for LevelPlay (an ad service client, not rebuilt); see LevelPlay.
package com.unity3d.mediation;

public class LevelPlayAdError {
    public static final int ERROR_INVALID_AD_UNIT = 626;
    public static final int ERROR_NOT_READY = 509;

    private final String adUnitId;
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(String adUnitId, int errorCode, String errorMessage) {
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return adUnitId + " " + errorCode + ": " + errorMessage;
    }
}
