// Stand-in for the LevelPlay (ironSource) SDK (an ad service client, not rebuilt); see com.unity3d.mediation.LevelPlay.
// Keeps its views and the ad registered in it.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    private View titleView;
    private View bodyView;
    private View iconView;
    private LevelPlayMediaView mediaView;
    private View callToActionView;

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setMediaView(LevelPlayMediaView view) {
        mediaView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getTitleView() {
        return titleView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void registerNativeAdViews(LevelPlayNativeAd nativeAd) {
        nativeAd.register(this);
    }
}
