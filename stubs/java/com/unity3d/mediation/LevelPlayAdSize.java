// Stand-in for LevelPlay (an ad service client, not rebuilt); see LevelPlay.
package com.unity3d.mediation;

import android.content.Context;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize("BANNER", 320, 50);
    public static final LevelPlayAdSize LARGE = new LevelPlayAdSize("LARGE", 320, 90);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize("MEDIUM_RECTANGLE", 300, 250);
    public static final LevelPlayAdSize LEADERBOARD = new LevelPlayAdSize("LEADERBOARD", 728, 90);

    private final String description;
    private final int width;
    private final int height;

    private LevelPlayAdSize(String description, int width, int height) {
        this.description = description;
        this.width = width;
        this.height = height;
    }

    public static LevelPlayAdSize createCustomSize(int width, int height) {
        return new LevelPlayAdSize("CUSTOM", width, height);
    }

    /** A banner as wide as asked: leaderboard height from a leaderboard's width on, else a banner's. */
    public static LevelPlayAdSize createAdaptiveAdSize(Context context, int width) {
        return new LevelPlayAdSize("ADAPTIVE", width, width >= LEADERBOARD.width ? LEADERBOARD.height : BANNER.height);
    }

    public String getDescription() {
        return description;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
