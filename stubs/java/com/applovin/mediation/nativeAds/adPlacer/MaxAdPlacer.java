// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see MaxRecyclerAdapter.
// Places ads at the settings' fixed positions, then every repeating interval after the last ad,
// as long as content follows.
package com.applovin.mediation.nativeAds.adPlacer;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.TreeSet;

public class MaxAdPlacer {
    public interface Listener {
        void onAdLoaded(int position);

        void onAdRemoved(int position);

        void onAdClicked(MaxAd ad);

        void onAdRevenuePaid(MaxAd ad);
    }

    private final MaxAdPlacerSettings settings;
    private final TreeSet<Integer> adPositions = new TreeSet<>();
    MaxNativeAdViewBinder binder;
    int adWidthDp;
    int adHeightDp;

    MaxAdPlacer(MaxAdPlacerSettings settings) {
        this.settings = settings;
    }

    public void setNativeAdViewBinder(MaxNativeAdViewBinder binder) {
        this.binder = binder;
    }

    public void setAdSize(int widthDp, int heightDp) {
        this.adWidthDp = widthDp;
        this.adHeightDp = heightDp;
    }

    public boolean isAdPosition(int position) {
        return adPositions.contains(position);
    }

    TreeSet<Integer> placeAds(int contentCount) {
        adPositions.clear();
        int interval = settings.getRepeatingInterval();
        int lastFixed = settings.getFixedPositions().isEmpty() ? -1 : settings.getFixedPositions().last();
        int lastAd = -1;
        for (int position = 0; position - adPositions.size() < contentCount; position++) {
            boolean fixed = settings.getFixedPositions().contains(position);
            boolean repeating = position > lastFixed && interval > 1 && position - lastAd == interval;
            if (fixed || repeating) {
                adPositions.add(position);
                lastAd = position;
            }
        }
        return adPositions;
    }

    int adCount() {
        return adPositions.size();
    }

    int contentPosition(int position) {
        return position - adPositions.headSet(position).size();
    }

    public void destroy() {
        adPositions.clear();
    }
}
