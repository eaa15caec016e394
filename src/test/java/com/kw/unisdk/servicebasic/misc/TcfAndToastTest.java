/*
 * Writes IAB TCF consent keys into the default shared preferences and checks how TcfUtil turns
 * them into Google ad permissions. It then checks the UniUITools toasts. Purpose strings hold one
 * 0 or 1 per purpose in order, and vendor strings hold one per vendor. TcfUtil reads those same
 * preferences, so each store call replaces the previous scenario.
 */
package com.kw.unisdk.servicebasic.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.config.UniConfig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Consent read from the IAB TCF keys that a consent platform stored, and toasts. */
@RunWith(RobolectricTestRunner.class)
public class TcfAndToastTest {

    /** A 755-character vendor string with Google's vendor (755) set as given. */
    private static String vendors(char google) {
        char[] chars = new char[755];
        Arrays.fill(chars, '0');
        // Index 754 is the 755th character, since vendor ids start at 1 and array indexes at 0.
        chars[754] = google;
        return new String(chars);
    }

    private static void store(int gdpr, String purposes, String vendors, String purposeInterests, String vendorInterests) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UniConfig.getAppContext());
        // commit writes synchronously, so TcfUtil sees the new values at once.
        prefs.edit().putInt("IABTCF_gdprApplies", gdpr)
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_VendorConsents", vendors)
                .putString("IABTCF_PurposeLegitimateInterests", purposeInterests)
                .putString("IABTCF_VendorLegitimateInterests", vendorInterests)
                .commit();
    }

    @Test
    public void consentForAllGooglePurposesAllowsPersonalizedAds() {
        store(1, "1111111111", vendors('1'), "", "");
        assertTrue(TcfUtil.isGDPR());
        assertTrue(TcfUtil.canGoogleShowAds());
        assertTrue(TcfUtil.canGoogleShowPersonalizedAds());
    }

    @Test
    public void legitimateInterestCountsOnlyWithTheVendorsLegitimateInterest() {
        // Only purpose 1 has consent, while purposes 2, 7, 9 and 10 are marked under legitimate
        // interest. That is enough for ads but not for personalised ads.
        store(1, "1000000000", vendors('1'), "0100001011", vendors('1'));
        assertTrue(TcfUtil.canGoogleShowAds());
        assertFalse(TcfUtil.canGoogleShowPersonalizedAds());

        // The purposes are the same, but Google's vendor legitimate interest is 0, so those
        // purposes stop counting and ads are refused.
        store(1, "1000000000", vendors('1'), "0100001011", vendors('0'));
        assertFalse(TcfUtil.canGoogleShowAds());
    }

    @Test
    public void withoutGoogleVendorConsentOrAnyKeyNoAdsAreAllowed() {
        // gdprApplies 0 makes isGDPR false, and a vendor consent of 0 refuses ads even with every
        // purpose set.
        store(0, "1111111111", vendors('0'), "1111111111", vendors('1'));
        assertFalse(TcfUtil.isGDPR());
        assertFalse(TcfUtil.canGoogleShowAds());

        // With every key removed, both answers fall back to false.
        PreferenceManager.getDefaultSharedPreferences(UniConfig.getAppContext()).edit().clear().commit();
        assertFalse(TcfUtil.isGDPR());
        assertFalse(TcfUtil.canGoogleShowAds());
    }

    @Test
    public void toastsShowOnTheMainActivityAndDebugToastsOnlyInDebug() {
        Unity.launch();
        // showToast formats its arguments the way String.format does: "coins %d" with 5 gives
        // "coins 5".
        UniUITools.showToast("coins %d", 5);
        assertEquals("coins 5", ShadowToast.getTextOfLatestToast());

        UniUITools.debug = false;
        UniUITools.debugToast("hidden");
        // The count stays 1, because a debug toast is never shown while debug is off.
        assertEquals(1, ShadowToast.shownToastCount());
        UniUITools.debug = true;
        UniUITools.debugToast("shown");
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
    }
}
