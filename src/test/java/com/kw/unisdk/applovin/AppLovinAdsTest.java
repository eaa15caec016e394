/*
 * Drives AppLovin ads through the Unity-facing interface and checks what Unity hears back and what
 * appears in the activity's views. Each test starts the service on a fresh main activity,
 * activates an ad unit with a numeric kind, settles, and then asserts on events filtered by unit
 * id. By the tests' unit names, the kinds are 1 interstitial, 2 app open, 3 rewarded, 4 banner, 5
 * native and 6 MREC. Delayed behaviour, such as retries and banner refresh, is reached by
 * advancing the main looper clock.
 */
package com.kw.unisdk.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.open.UniServiceBasicInterface;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** AppLovin's privacy settings and ads of every kind, as Unity drives them. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinAdsTest {

    private Activity activity;

    @Before
    public void start() {
        Unity.launch();
        UniServiceBasicInterface.startService("applovin", "{}");
        Unity.settle();
        // Read after the launch and start, since the main activity is set by them.
        activity = UniConfig.getMainActivity();
    }

    private static JSONObject last(String method, String adUnitId) throws Exception {
        return Unity.lastPayload("applovin", method, adUnitId);
    }

    private MaxNativeAdView nativeView(String adUnitId) {
        // Matches by title, since each ad is titled "Ad " plus its unit id; this tells apart
        // several native views in one tree.
        return Unity.find(activity.getWindow().getDecorView(), MaxNativeAdView.class,
                view -> view.getTitleTextView().getText().toString().equals("Ad " + adUnitId));
    }

    @Test
    public void privacyAndSettingsReachTheSdk() {
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();
        UniSdkAppLovinInterface.setHasUserConsent(true);
        UniSdkAppLovinInterface.setDoNotSell(true);
        UniSdkAppLovinInterface.setAdAudioMute(true);
        UniSdkAppLovinInterface.setExtraParameter("k", "v");
        UniSdkAppLovinInterface.setUserId("player-2");
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
        assertTrue(settings.isMuted());
        assertEquals("v", settings.getExtraParameters().get("k"));
        assertEquals("player-2", settings.getUserIdentifier());

        // Called once with the terms and privacy flow enabled and once with it disabled. Across
        // both calls, exactly one error line must be logged.
        UniSdkAppLovinInterface.showCmpForExistingUser();
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(false);
        UniSdkAppLovinInterface.showCmpForExistingUser();
        // Re-enabled so the settings end as they began.
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        Unity.settle();
        long errors = ShadowLog.getLogsForTag(AppLovinService.class.getName()).stream()
                .filter(log -> log.msg.startsWith("showCmpForExistingUser err")).count();
        assertEquals(1, errors);
    }

    @Test
    public void rewardedAdShowsPaysRewardsClosesAndReloads() throws Exception {
        UniSdkAppLovinInterface.activateAdLoad(3, "rewarded");
        Unity.settle();
        assertTrue(UniSdkAppLovinInterface.isAdReady("rewarded"));
        UniSdkAppLovinInterface.showAd("rewarded", "level_end", "custom");
        Unity.settle();

        // The last OnAdLoaded is the reload after close, which is why the unit is ready again
        // afterwards.
        assertEquals(Arrays.asList("OnAdLoaded", "OnAdDisplayed", "OnAdRevenuePaid", "OnAdReward", "OnAdClosed", "OnAdLoaded"),
                Unity.events("applovin", "rewarded"));
        JSONObject reward = last("OnAdReward", "rewarded");
        assertEquals("level_end", reward.getString("placement"));
        assertEquals(3, reward.getInt("adKind"));
        assertEquals(1, reward.getInt("rewardAmount"));
        assertTrue(UniSdkAppLovinInterface.isAdReady("rewarded"));
    }

    @Test
    public void fullScreenKindsFollowTheirFormats() throws Exception {
        UniSdkAppLovinInterface.activateAdLoad(1, "interstitial");
        UniSdkAppLovinInterface.activateAdLoad(2, "app-open");
        Unity.settle();
        // The kind comes from activateAdLoad's first argument and is echoed in the payloads.
        assertEquals(1, last("OnAdLoaded", "interstitial").getInt("adKind"));
        assertEquals("Interstitial", last("OnAdLoaded", "interstitial").getString("adFormat"));
        assertEquals(2, last("OnAdLoaded", "app-open").getInt("adKind"));
        assertFalse(UniSdkAppLovinInterface.isAdReady("never-loaded"));
    }

    @Test
    public void oneObjectPerUnitIdKeepsTheKindItWasFirstLoadedAs() throws Exception {
        UniSdkAppLovinInterface.activateAdLoad(4, "shared");
        Unity.settle();
        // The same unit id activated again as kind 1 keeps its first kind. Every load still
        // reports 4, and each load is followed by revenue as in the kind 4 case.
        UniSdkAppLovinInterface.activateAdLoad(1, "shared");
        Unity.settle();
        for (String payload : Unity.received("applovin", "OnAdLoaded")) {
            assertEquals(4, new JSONObject(payload).getInt("adKind"));
        }
        assertEquals(Arrays.asList("OnAdLoaded", "OnAdRevenuePaid", "OnAdLoaded", "OnAdRevenuePaid"),
                Unity.events("applovin", "shared"));
    }

    @Test
    public void aFailedLoadIsReportedAndRetriedAfterDoublingDelays() throws Exception {
        // In this test, the empty unit id fails every load.
        UniSdkAppLovinInterface.activateAdLoad(1, "");
        Unity.settle();
        assertEquals(1, Unity.received("applovin", "OnAdLoadFailed").size());
        assertEquals(1, last("OnAdLoadFailed", "").getInt("adKind"));
        // Retries come 2000 ms after the first failure and 4000 ms after the second. At 1999 ms
        // there is nothing new, and at 2000 ms the second report arrives. A further 3999 ms leaves
        // two reports, and the next millisecond brings the third.
        Unity.advance(1999);
        assertEquals(1, Unity.received("applovin", "OnAdLoadFailed").size());
        Unity.advance(1);
        assertEquals(2, Unity.received("applovin", "OnAdLoadFailed").size());
        Unity.advance(3999);
        assertEquals(2, Unity.received("applovin", "OnAdLoadFailed").size());
        Unity.advance(1);
        assertEquals(3, Unity.received("applovin", "OnAdLoadFailed").size());
    }

    @Test
    public void bannerLoadsShowsRefreshesHidesAndIsDestroyed() throws Exception {
        UniSdkAppLovinInterface.activateAdLoad(4, "banner");
        Unity.settle();
        // The first size update arrives with the load, before the banner is shown, and its values
        // are strings.
        JSONObject size = new JSONObject(Unity.received("applovin", "OnAdUpdateSize").get(0));
        assertEquals("320", size.getString("origin_x"));
        assertEquals("50", size.getString("origin_y"));
        MaxAdView banner = Unity.find(activity.getWindow().getDecorView(), MaxAdView.class);
        // The banner view is attached but stays GONE until showAd.
        assertEquals(View.GONE, banner.getVisibility());

        UniSdkAppLovinInterface.showAd("banner", "", "");
        Unity.settle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        JSONObject layout = new JSONObject(UniSdkAppLovinInterface.getAdViewLayout("banner"));
        // The layout width matches the view's laid-out width, and the height matches its layout
        // params' height.
        assertEquals(banner.getWidth(), layout.getInt("width"));
        assertEquals(banner.getLayoutParams().height, layout.getInt("height"));
        // Thirty seconds while visible bring one refresh, so there are two loads in all.
        Unity.advance(30_000);
        assertEquals(2, Collections.frequency(Unity.events("applovin", "banner"), "OnAdLoaded"));

        UniSdkAppLovinInterface.hideAdView("banner");
        Unity.settle();
        assertEquals(View.GONE, banner.getVisibility());
        // While hidden, the same time brings none: refresh runs only while the banner is shown.
        Unity.advance(30_000);
        assertEquals(2, Collections.frequency(Unity.events("applovin", "banner"), "OnAdLoaded"));

        UniSdkAppLovinInterface.destroyAdView("banner");
        Unity.settle();
        // The text is compared exactly, so key order and the absence of spaces are part of the
        // contract.
        assertEquals("{\"adKind\":4,\"adUnitId\":\"banner\"}", Unity.received("applovin", "OnAdDestroy").get(0));
        assertNull(banner.getParent());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletBannerTakesTheLeaderSize() {
        UniSdkAppLovinInterface.activateAdLoad(4, "tablet-banner");
        Unity.settle();
        MaxAdView banner = Unity.find(activity.getWindow().getDecorView(), MaxAdView.class);
        // The sw600dp qualifier makes the device count as a tablet, so the banner takes 728 × 90
        // dp, converted to pixels.
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 728), banner.getLayoutParams().width);
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 90), banner.getLayoutParams().height);
    }

    @Test
    public void mrecLoadsAsMrecWithoutASizeUpdate() throws Exception {
        UniSdkAppLovinInterface.activateAdLoad(6, "mrec");
        Unity.settle();
        assertEquals(6, last("OnAdLoaded", "mrec").getInt("adKind"));
        // Unlike a banner, an MREC sends no OnAdUpdateSize.
        assertTrue(Unity.received("applovin", "OnAdUpdateSize").isEmpty());
    }

    @Test
    public void nativeAdRendersAtAPositionAndAtAPositionCode() throws Exception {
        UniSdkAppLovinInterface.activateAdLoad(5, "native");
        // loadNativeAd follows activateAdLoad, and "{}" carries no options.
        UniSdkAppLovinInterface.loadNativeAd("native", "{}");
        Unity.settle();
        assertEquals(5, last("OnAdLoaded", "native").getInt("adKind"));

        // isPosition places the view by posX and posY, used as margins from the top-left.
        UniSdkAppLovinInterface.renderNativeAd("native",
                "{\"layoutType\":\"Medium\",\"isPosition\":true,\"posX\":30,\"posY\":60,\"bgColor\":\"#FFFFFF\"}");
        Unity.settle();
        MaxNativeAdView medium = nativeView("native");
        assertEquals("Sponsored content of native", ((TextView) medium.findViewById(R.id.body_text_view)).getText().toString());
        // The medium layout contains a view with the ironsource module's ad_title id; the small
        // one does not.
        assertNotNull(medium.findViewById(com.kw.unisdk.ironsource.R.id.ad_title));
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) medium.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, at.gravity);
        assertEquals(30, at.leftMargin);
        assertEquals(60, at.topMargin);

        // Rendering again replaces the previous view: the medium view is detached before the small
        // one appears.
        UniSdkAppLovinInterface.renderNativeAd("native",
                "{\"layoutType\":\"Small\",\"positionCode\":1,\"width\":300,\"height\":100,\"bgColor\":\"#FFFFFF\"}");
        Unity.settle();
        assertNull(medium.getParent());
        MaxNativeAdView small = nativeView("native");
        assertNull(small.findViewById(com.kw.unisdk.ironsource.R.id.ad_title));
        FrameLayout.LayoutParams coded = (FrameLayout.LayoutParams) small.getLayoutParams();
        // Position code 1 gives bottom-centre gravity, with the given size and no margins.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, coded.gravity);
        assertEquals(300, coded.width);
        assertEquals(100, coded.height);
        assertEquals(0, coded.leftMargin + coded.topMargin + coded.rightMargin + coded.bottomMargin);

        UniSdkAppLovinInterface.destroyAdView("native");
        Unity.settle();
        assertEquals(5, last("OnAdDestroy", "native").getInt("adKind"));
        assertNull(small.getParent());
    }

    @Test
    public void hidingARenderedNativeAdHidesItsView() {
        UniSdkAppLovinInterface.activateAdLoad(5, "nat-hide");
        UniSdkAppLovinInterface.loadNativeAd("nat-hide", "{}");
        Unity.settle();
        // No width or height is given here, and hiding still turns the view GONE.
        UniSdkAppLovinInterface.renderNativeAd("nat-hide", "{\"layoutType\":\"Small\",\"positionCode\":1,\"bgColor\":\"#FFFFFF\"}");
        Unity.settle();
        UniSdkAppLovinInterface.hideAdView("nat-hide");
        Unity.settle();
        assertEquals(View.GONE, nativeView("nat-hide").getVisibility());
    }

    @Test
    public void aNativeAdRendersWithoutABackgroundColour() {
        UniSdkAppLovinInterface.activateAdLoad(5, "plain");
        UniSdkAppLovinInterface.loadNativeAd("plain", "{}");
        Unity.settle();
        // Without bgColor, the view must still be attached.
        UniSdkAppLovinInterface.renderNativeAd("plain", "{\"layoutType\":\"Small\",\"positionCode\":1}");
        Unity.settle();
        assertNotNull(nativeView("plain").getParent());
    }

    @Test
    public void mediumWithAspectRatioKeepsTheRatioAtTheTemplateHeight() throws Exception {
        UniSdkAppLovinInterface.activateAdLoad(5, "ratio");
        UniSdkAppLovinInterface.loadNativeAd("ratio", "{}");
        Unity.settle();
        UniSdkAppLovinInterface.renderNativeAd("ratio",
                "{\"layoutType\":\"Medium\",\"isAspectRatio\":true,\"positionCode\":0,\"width\":900,\"height\":600,\"bgColor\":\"#FFFFFF\"}");
        Unity.settle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nativeView("ratio").getLayoutParams();
        // The ratio 900/600 = 1.5 is kept at the template height of 255, so the width is 255 × 1.5
        // = 382.5, truncated to 382.
        assertEquals(255, params.height);
        assertEquals(382, params.width);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
    }
}
