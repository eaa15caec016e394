// Stand-in for the AppLovin MAX SDK's ad placer adapter (an ad service's client, not rebuilt here):
// wraps the content adapter and, once loadAds is called, shows an ad of the settings' unit id at each
// position that the placer picks, reporting each on the main looper.
package com.applovin.mediation.nativeAds.adPlacer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MaxRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD_VIEW_TYPE = -0xad;

    private final MaxAdPlacerSettings settings;
    private final RecyclerView.Adapter content;
    private final Activity activity;
    private final MaxAdPlacer placer;
    private MaxAdPlacer.Listener listener;

    public MaxRecyclerAdapter(MaxAdPlacerSettings settings, RecyclerView.Adapter content, Activity activity) {
        this.settings = settings;
        this.content = content;
        this.activity = activity;
        this.placer = new MaxAdPlacer(settings);
    }

    public void setListener(MaxAdPlacer.Listener listener) {
        this.listener = listener;
    }

    public MaxAdPlacer getAdPlacer() {
        return placer;
    }

    // Every placed position is reported as loaded without any ad request, and no clicks or revenue
    // are ever reported, unlike the AppLovin SDK, which fetches ads from its servers.
    public void loadAds() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            List<Integer> positions = new ArrayList<>(placer.placeAds(content.getItemCount()));
            notifyDataSetChanged();
            for (int position : positions) {
                if (listener != null) {
                    listener.onAdLoaded(position);
                }
            }
        });
    }

    public void destroy() {
        placer.destroy();
        listener = null;
    }

    @Override
    public int getItemCount() {
        return content.getItemCount() + placer.adCount();
    }

    @Override
    public int getItemViewType(int position) {
        return placer.isAdPosition(position) ? AD_VIEW_TYPE : content.getItemViewType(placer.contentPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != AD_VIEW_TYPE) {
            return content.onCreateViewHolder(parent, viewType);
        }
        MaxNativeAdView view = new MaxNativeAdView(placer.binder, activity);
        int width = placer.adWidthDp > 0 ? AppLovinSdkUtils.dpToPx(activity, placer.adWidthDp) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = placer.adHeightDp > 0 ? AppLovinSdkUtils.dpToPx(activity, placer.adHeightDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof MaxNativeAdView) {
            ((MaxNativeAdView) holder.itemView).render(MaxNativeAd.of(settings.getAdUnitId()));
        } else {
            content.onBindViewHolder(holder, placer.contentPosition(position));
        }
    }
}
