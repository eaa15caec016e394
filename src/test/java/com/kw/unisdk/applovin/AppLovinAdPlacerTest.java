/*
 * Checks the AppLovin native ad placer end to end. With nativeAdPlacer set, a load reports one
 * native ad, and rendering shows a RecyclerView overlay whose adapter interleaves ads with rows.
 * Hiding and destroying then remove that overlay. The list is measured and laid out by hand before
 * its children are read.
 */
package com.kw.unisdk.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer;
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.open.UniServiceBasicInterface;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Native ads in ad-placer mode: ads among the rows of a RecyclerView overlay. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinAdPlacerTest {

    @Before
    public void start() throws Exception {
        Unity.launch();
        UniServiceBasicInterface.startService("applovin", "{}");
        Unity.settle();
        // The flag is set on the service config after the start, so it applies to the loads that
        // follow.
        UniConfig.getServiceConfig("applovin").put("nativeAdPlacer", true);
    }

    @Test
    public void placerLoadsRendersTheOverlayShowsTheNextAdAndIsDestroyed() throws Exception {
        Activity activity = UniConfig.getMainActivity();

        UniSdkAppLovinInterface.activateAdLoad(5, "placer");
        // An empty load comes first, then one with placer settings; only a single OnAdLoaded may
        // result.
        UniSdkAppLovinInterface.loadNativeAd("placer", "{}");
        // With 10 rows, an interval of 1 and the first position an ad, the test expects ads at 0,
        // 2, …, 18, rows at the odd positions and 20 items in all.
        UniSdkAppLovinInterface.loadNativeAd("placer", "{\"layoutType\":\"Small\",\"placerListCount\":10,"
                + "\"repeatingInterval\":1,\"firstPosIsAd\":true,\"width\":300,\"height\":120}");
        Unity.settle();
        assertEquals(Arrays.asList("OnAdLoaded"), Unity.events("applovin", "placer"));
        assertEquals(5, new JSONObject(Unity.received("applovin", "OnAdLoaded").get(0)).getInt("adKind"));

        UniSdkAppLovinInterface.renderNativeAd("placer", "{\"positionCode\":2,\"width\":300,\"height\":400}");
        Unity.settle();
        RecyclerView list = Unity.find(activity.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(View.VISIBLE, list.getVisibility());
        MaxAdPlacer placer = ((MaxRecyclerAdapter) list.getAdapter()).getAdPlacer();
        for (int position = 0; position < 20; position += 2) {
            assertTrue("ad at " + position, placer.isAdPosition(position));
        }
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(!placer.isAdPosition(1) && !placer.isAdPosition(19));
        // Measuring and laying out at 300 × 400 makes the list create its children, so
        // getChildAt(0) is the first ad view.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
        assertTrue(list.getChildAt(0) instanceof MaxNativeAdView);
        // The loaded ads are titled "Ad " plus the unit id.
        assertEquals("Ad placer", ((MaxNativeAdView) list.getChildAt(0)).getTitleTextView().getText().toString());

        UniSdkAppLovinInterface.nativeAdShowNext("placer");
        UniSdkAppLovinInterface.hideAdView("placer");
        Unity.settle();
        assertEquals(View.GONE, list.getVisibility());

        UniSdkAppLovinInterface.destroyAdView("placer");
        // The second destroy must not throw; only the first OnAdDestroy payload is checked.
        UniSdkAppLovinInterface.destroyAdView("placer");
        Unity.settle();
        assertEquals("{\"adKind\":5,\"adUnitId\":\"placer\"}", Unity.received("applovin", "OnAdDestroy").get(0));
        assertNull(list.getParent());
    }

    @Test
    public void anExtraParameterOnThePlacersUnitLeavesItsAdsLoading() {
        UniSdkAppLovinInterface.activateAdLoad(5, "placer-extra");
        // The extra is set before the load, and the unit must still report a load.
        UniSdkAppLovinInterface.setAdExtra(5, "placer-extra", "content_hint", "news");
        UniSdkAppLovinInterface.loadNativeAd("placer-extra", "{\"layoutType\":\"Small\",\"placerListCount\":4,\"repeatingInterval\":1}");
        Unity.settle();
        assertEquals(Arrays.asList("OnAdLoaded"), Unity.events("applovin", "placer-extra"));
    }
}
