// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see MaxRecyclerAdapter.
package com.applovin.mediation.nativeAds.adPlacer;

import java.util.TreeSet;

public class MaxAdPlacerSettings {
    private final String adUnitId;
    private final TreeSet<Integer> fixedPositions = new TreeSet<>();
    private int repeatingInterval;

    public MaxAdPlacerSettings(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void addFixedPosition(int position) {
        fixedPositions.add(position);
    }

    public void resetFixedPositions() {
        fixedPositions.clear();
    }

    public TreeSet<Integer> getFixedPositions() {
        return fixedPositions;
    }

    public void setRepeatingInterval(int repeatingInterval) {
        this.repeatingInterval = repeatingInterval;
    }

    public int getRepeatingInterval() {
        return repeatingInterval;
    }
}
