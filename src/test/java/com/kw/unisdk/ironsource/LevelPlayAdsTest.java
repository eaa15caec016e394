/*
 * Drives LevelPlay ads through the Unity-facing interface: privacy settings, the UMP consent flow,
 * and rewarded, interstitial, banner, MREC and native ads. Unlike the AppLovin tests, kind 1 is a
 * banner, 2 an interstitial, 3 rewarded, 4 an MREC and 5 native. Banners take their size and
 * placement from params set before activation. Ad objects are read by reflection through the
 * private fields ads, adObj and mNativeAd, so the tests depend on those names.
 */
package com.kw.unisdk.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.ump.FormError;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout;
import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.misc.LazySingletonUtil;
import com.kw.unisdk.servicebasic.open.UniServiceBasicInterface;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** LevelPlay's privacy settings, consent and ads, as Unity drives them. */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayAdsTest {

    private Activity activity;

    @Before
    public void start() {
        Unity.launch();
        UniServiceBasicInterface.startService("ironsource", "{}");
        Unity.settle();
        activity = UniConfig.getMainActivity();
    }

    private static JSONObject last(String method, String adUnitId) throws Exception {
        return Unity.lastPayload("ironsource", method, adUnitId);
    }

    private static boolean logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    /**
     * Activates the unit as kind 1 and returns its banner view; the size comes from the last
     * setBannerParams call.
     */
    private LevelPlayBannerAdView banner(String adUnitId) throws Exception {
        UniSdkIronSourceInterface.activateAdLoad(1, adUnitId);
        Unity.settle();
        return (LevelPlayBannerAdView) adObject(adUnitId, "adObj");
    }

    private static Object adObject(String adUnitId, String field) throws Exception {
        // Reads the service's private ads field, then that object's own ads map keyed by unit id,
        // then the named field of the unit's entry. A renamed field fails with
        // NoSuchFieldException.
        Object ads = read(LazySingletonUtil.getInstance(IronSourceService.class), "ads");
        return read(((Map<?, ?>) read(ads, "ads")).get(adUnitId), field);
    }

    private static Object read(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void privacySettingsTestSuiteAndLifecycleReachLevelPlay() {
        UniSdkIronSourceInterface.setHasUserConsent(true);
        UniSdkIronSourceInterface.setDoNotSell(true);
        UniSdkIronSourceInterface.setIsAgeRestrictedUser(false);
        assertTrue(LevelPlay.getConsent());
        // Metadata values are stored as strings.
        assertEquals("true", LevelPlay.getMetaData().get("do_not_sell"));
        assertEquals("false", LevelPlay.getMetaData().get("is_child_directed"));

        UniSdkIronSourceInterface.showMediationDebugger();
        UniSdkIronSourceInterface.onResume();
        UniSdkIronSourceInterface.onPause();
        // Each call is checked through the log line it leaves under the LevelPlay or IronSource
        // tag.
        assertTrue(logged("LevelPlay", "test suite launched"));
        assertTrue(logged("IronSource", "resumed"));
        assertTrue(logged("IronSource", "paused"));
    }

    @Test
    public void consentIsRequiredOnlyForTheEeaTestGeography() {
        IronSourceGoogleUMP ump = IronSourceGoogleUMP.getInstance();
        String tag = IronSourceService.class.getName();
        // A one-element array lets the callback lambda record the error.
        FormError[] errors = new FormError[1];

        // With no hashed device id, consent gathers without error, privacy options are not
        // required and ads may be requested, so showPrivacyOption logs an error.
        ump.gatherConsent(activity, true, "", err -> errors[0] = err);
        Unity.settle();
        assertNull(errors[0]);
        assertFalse(ump.isPrivacyOptionsRequired());
        assertTrue(ump.canRequestAds());
        UniSdkIronSourceInterface.showPrivacyOption();
        Unity.settle();
        assertTrue(logged(tag, "showPrivacyOption err"));

        // Clears the log so the next check sees only the second run's lines.
        ShadowLog.clear();
        // With a hashed test device id, the EEA test geography applies: options become required
        // and showPrivacyOption succeeds.
        ump.gatherConsent(activity, true, "HASHED-DEVICE", err -> errors[0] = err);
        Unity.settle();
        assertNull(errors[0]);
        assertTrue(ump.isPrivacyOptionsRequired());
        assertTrue(ump.canRequestAds());
        UniSdkIronSourceInterface.showPrivacyOption();
        Unity.settle();
        assertFalse(logged(tag, "showPrivacyOption err"));
    }

    @Test
    public void rewardedAdShowsPaysRewardsClosesAndReloads() throws Exception {
        UniSdkIronSourceInterface.activateAdLoad(3, "rewarded");
        Unity.settle();
        assertTrue(UniSdkIronSourceInterface.isAdReady("rewarded"));
        UniSdkIronSourceInterface.showAd("rewarded", "Home", "");
        Unity.settle();

        assertEquals(Arrays.asList("OnAdLoaded", "OnAdDisplayed", "OnAdRevenuePaid", "OnAdReward", "OnAdClosed", "OnAdLoaded"),
                Unity.events("ironsource", "rewarded"));
        JSONObject revenue = last("OnAdRevenuePaid", "rewarded");
        assertEquals(3, revenue.getInt("adKind"));
        // The placement passed to showAd appears as the revenue placement and as the reward label.
        assertEquals("Home", revenue.getString("placement"));
        assertEquals("Home", last("OnAdReward", "rewarded").getString("rewardLabel"));
    }

    @Test
    public void interstitialsReportTheirKindAndFailedLoadsRetryAfterDoublingDelays() throws Exception {
        UniSdkIronSourceInterface.activateAdLoad(2, "interstitial");
        // Both units are kind 2, and only the empty id fails.
        UniSdkIronSourceInterface.activateAdLoad(2, "");
        Unity.settle();
        assertEquals(2, last("OnAdLoaded", "interstitial").getInt("adKind"));
        assertEquals(2, last("OnAdLoadFailed", "").getInt("adKind"));
        Unity.advance(1999);
        assertEquals(1, Unity.received("ironsource", "OnAdLoadFailed").size());
        Unity.advance(1);
        assertEquals(2, Unity.received("ironsource", "OnAdLoadFailed").size());
        // Retries wait 2000 ms and then 4000 ms, so a single 4000 ms step after the second report
        // brings the third.
        Unity.advance(4000);
        assertEquals(3, Unity.received("ironsource", "OnAdLoadFailed").size());
    }

    @Test
    public void bannerIsPlacedShownHiddenPausedAndDestroyed() throws Exception {
        // Params must be set before activation, since the banner helper activates the unit.
        UniSdkIronSourceInterface.setBannerParams("{\"sizeDescription\":\"BANNER\",\"placementName\":\"Main\"}");
        LevelPlayBannerAdView view = banner("banner");
        assertEquals(1, last("OnAdLoaded", "banner").getInt("adKind"));
        assertEquals("Main", last("OnAdLoaded", "banner").getString("placement"));
        // These banner params give bottom gravity, and the view stays GONE until it is shown.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        assertEquals(View.GONE, view.getVisibility());

        UniSdkIronSourceInterface.showAd("banner", "", "");
        Unity.settle();
        assertEquals(View.VISIBLE, view.getVisibility());
        JSONObject layout = new JSONObject(UniSdkIronSourceInterface.getAdViewLayout("banner"));
        // origin_x arrives as a string. The height is that of the view's first child, not of the
        // banner view itself.
        assertEquals("320", layout.getString("origin_x"));
        assertEquals(view.getChildAt(0).getLayoutParams().height, layout.getInt("height"));

        // While paused, a minute brings no reload. After resume, the same minute brings one, so
        // there are two OnAdLoaded in all, as this is the only unit.
        UniSdkIronSourceInterface.pauseAutoRefresh("banner");
        Unity.advance(60_000);
        assertEquals(1, Unity.received("ironsource", "OnAdLoaded").size());
        UniSdkIronSourceInterface.resumeAutoRefresh("banner");
        Unity.advance(60_000);
        assertEquals(2, Unity.received("ironsource", "OnAdLoaded").size());

        UniSdkIronSourceInterface.hideAd("banner");
        Unity.settle();
        assertEquals(View.GONE, view.getVisibility());
        // destroyAd sends OnAdDestroy with exact text and detaches the view.
        UniSdkIronSourceInterface.destroyAd("banner");
        Unity.settle();
        assertEquals("{\"adKind\":1,\"adUnitId\":\"banner\"}", Unity.received("ironsource", "OnAdDestroy").get(0));
        assertNull(view.getParent());
    }

    @Test
    public void kindFollowsFormatAndSizeAndSizesFollowTheirDescription() throws Exception {
        // displayOnLoad shows the MREC as soon as it loads, centred, with no showAd call.
        UniSdkIronSourceInterface.setMRECParams("{\"sizeDescription\":\"MEDIUM_RECTANGLE\",\"displayOnLoad\":true}");
        UniSdkIronSourceInterface.activateAdLoad(4, "mrec");
        Unity.settle();
        LevelPlayBannerAdView mrec = (LevelPlayBannerAdView) adObject("mrec", "adObj");
        assertEquals(4, last("OnAdLoaded", "mrec").getInt("adKind"));
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) mrec.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, mrec.getVisibility());

        // The size name is matched case-insensitively. A medium rectangle activated as kind 1
        // still reports kind 4, because the size decides the kind.
        UniSdkIronSourceInterface.setBannerParams("{\"sizeDescription\":\"medium_rectangle\"}");
        banner("banner-as-mrec");
        assertEquals(4, last("OnAdLoaded", "banner-as-mrec").getInt("adKind"));

        // CUSTOM takes sizeWidth and sizeHeight and stays kind 1.
        UniSdkIronSourceInterface.setBannerParams("{\"sizeDescription\":\"CUSTOM\",\"sizeWidth\":200,\"sizeHeight\":40}");
        LevelPlayAdSize custom = banner("custom").getAdSize();
        assertEquals(Arrays.asList("CUSTOM", 200, 40), Arrays.asList(custom.getDescription(), custom.getWidth(), custom.getHeight()));
        assertEquals(1, last("OnAdLoaded", "custom").getInt("adKind"));
        UniSdkIronSourceInterface.setBannerParams("{\"sizeDescription\":\"ADAPTIVE\"}");
        LevelPlayAdSize adaptive = banner("adaptive").getAdSize();
        // The adaptive width is the screen width in dp, truncated: for example, 1080 px at density
        // 2.625 gives 411.
        int screenWidthDp = (int) (activity.getResources().getDisplayMetrics().widthPixels
                / activity.getResources().getDisplayMetrics().density);
        assertEquals(Arrays.asList("ADAPTIVE", screenWidthDp), Arrays.asList(adaptive.getDescription(), adaptive.getWidth()));
        UniSdkIronSourceInterface.setBannerParams("{\"sizeDescription\":\"LARGE\"}");
        assertEquals(LevelPlayAdSize.LARGE, banner("large").getAdSize());
        UniSdkIronSourceInterface.setBannerParams("{\"sizeDescription\":\"LEADERBOARD\"}");
        assertEquals(LevelPlayAdSize.LEADERBOARD, banner("leaderboard").getAdSize());
        UniSdkIronSourceInterface.setBannerParams("{\"sizeDescription\":\"HUGE\"}");
        // An unknown description falls back to the standard banner size.
        assertEquals(LevelPlayAdSize.BANNER, banner("unknown-size").getAdSize());
    }

    @Test
    public void nativeAdLoadsAndShowsInItsFilledLayout() throws Exception {
        // Native is kind 5 here too, loaded by activateAdLoad alone with no loadNativeAd call.
        UniSdkIronSourceInterface.activateAdLoad(5, LevelPlayNativeAd.AD_UNIT);
        Unity.settle();
        assertEquals(5, last("OnAdLoaded", LevelPlayNativeAd.AD_UNIT).getInt("adKind"));
        assertTrue(UniSdkIronSourceInterface.isAdReady(LevelPlayNativeAd.AD_UNIT));

        // Showing fills the layout and pays revenue; the filled layout is read from the entry's
        // mNativeAd field.
        UniSdkIronSourceInterface.showAd(LevelPlayNativeAd.AD_UNIT, "", "");
        Unity.settle();
        NativeAdLayout layout = ((LevelPlayNativeAd) adObject(LevelPlayNativeAd.AD_UNIT, "mNativeAd")).getNativeAdLayout();
        assertEquals("Ad " + LevelPlayNativeAd.AD_UNIT, ((TextView) layout.getTitleView()).getText().toString());
        assertEquals("Install", ((TextView) layout.getCallToActionView()).getText().toString());
        assertEquals(5, last("OnAdRevenuePaid", LevelPlayNativeAd.AD_UNIT).getInt("adKind"));
        // The same layout instance must be the one in the activity's view tree.
        assertEquals(layout, Unity.find(activity.getWindow().getDecorView(), NativeAdLayout.class));

        UniSdkIronSourceInterface.destroyAd(LevelPlayNativeAd.AD_UNIT);
        Unity.settle();
        assertNull(layout.getParent());
    }
}
