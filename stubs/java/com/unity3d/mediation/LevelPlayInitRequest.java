// Stand-in for LevelPlay (an ad service client, not rebuilt); see LevelPlay.
package com.unity3d.mediation;

public class LevelPlayInitRequest {
    private final String appKey;
    private String userId;

    private LevelPlayInitRequest(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private final LevelPlayInitRequest request;

        public Builder(String appKey) {
            request = new LevelPlayInitRequest(appKey);
        }

        public Builder withUserId(String userId) {
            request.userId = userId;
            return this;
        }

        public LevelPlayInitRequest build() {
            return request;
        }
    }
}
