// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see MaxNativeAdLoader.
// Inflates its binder's layout into itself; render fills the views that the binder names.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    public TextView getTitleTextView() {
        return findViewById(binder.titleTextViewId);
    }

    public TextView getBodyTextView() {
        return findViewById(binder.bodyTextViewId);
    }

    public TextView getCallToActionButton() {
        return findViewById(binder.callToActionButtonId);
    }

    /** Fills the title, body and call to action of the ad into the views that the binder names. */
    public void render(MaxNativeAd ad) {
        getTitleTextView().setText(ad.getTitle());
        getBodyTextView().setText(ad.getBody());
        getCallToActionButton().setText(ad.getCallToAction());
    }
}
