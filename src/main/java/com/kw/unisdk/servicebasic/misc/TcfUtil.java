package com.kw.unisdk.servicebasic.misc;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.kw.unisdk.servicebasic.config.UniConfig;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Reads IAB TCF v2 values that a consent platform stores in the default SharedPreferences under
 * IABTCF_ keys.
 */
public class TcfUtil {
    /**
     * Retrieve if the user is subject to the GDPR regulation.
     * This function returns true if gdprApplied key is equal to 1.
     * This function returns false if gdprApplied key is equal to 0.
     *
     * @return true if the user is subject to the GDPR
     */
    public static boolean isGDPR() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UniConfig.getAppContext());
        // A missing key reads as 0, meaning not subject to GDPR.
        int gdprApplies = preferences.getInt("IABTCF_gdprApplies", 0);
        return gdprApplies == 1;
    }

    /**
     * Tells whether user has consent for basic ads related data processing purposes according to the tcString.
     *
     * @return for user which accept google can show ad, not need accept all google ad purposes.
     */
    public static boolean canGoogleShowAds() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UniConfig.getAppContext());
        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        String vendorIds = preferences.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterestIds = preferences.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");
        // Google's vendor ID
        int googleId = 755;
        // Each string holds '0' or '1' per ID, with ID 1 at index 0, so vendor 755 is the
        // character at index 754; a shorter string means no signal.
        boolean hasGoogleVendorConsent = hasAttribute(vendorIds, googleId);
        boolean hasGoogleVendorLI = hasAttribute(vendorLegitimateInterestIds, googleId);

        List<Integer> purposeIds = Arrays.asList(1);
        List<Integer> legitimateInterestPurposeIds = Arrays.asList(2, 7, 9, 10);

        return hasConsentFor(purposeIds, purposeConsents, hasGoogleVendorConsent)
                && hasConsentOrLegitimateInterestsFor(legitimateInterestPurposeIds,
                purposeConsents, purposeLegitimateInterests,
                hasGoogleVendorConsent, hasGoogleVendorLI);
    }

    /**
     * Tells whether user has consent for basic ads related data processing purposes according to the tcString for google.
     * the user should accept all google purposes consent.
     */
    public static boolean canGoogleShowPersonalizedAds() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UniConfig.getAppContext());
        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        String vendorIds = preferences.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterestIds = preferences.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");
        // Google's vendor ID
		int googleId = 755;
		boolean hasGoogleVendorConsent = hasAttribute(vendorIds, googleId);
        boolean hasGoogleVendorLI = hasAttribute(vendorLegitimateInterestIds, googleId);

        List<Integer> purposeIds = Arrays.asList(1, 3, 4);
        List<Integer> legitimateInterestPurposeIds = Arrays.asList(2, 7, 9, 10);

        return hasConsentFor(purposeIds, purposeConsents, hasGoogleVendorConsent)
                && hasConsentOrLegitimateInterestsFor(legitimateInterestPurposeIds,
                purposeConsents, purposeLegitimateInterests,
                hasGoogleVendorConsent, hasGoogleVendorLI);
    }

    /**
     * Helper method which returns true if the row at {@code index} in {@code value} is a 1.
     */
    private static boolean hasAttribute(String value, int index) {
        // The index is 1-based and must be at least 1; an index past the end returns false instead
        // of throwing.
        return value.length() >= index && value.charAt(index - 1) == '1';
    }

    /**
     * Returns true if the vendor has consent and every purpose in the list has consent.
     */
    private static boolean hasConsentFor(List<Integer> purposeIds, String purposeConsents, boolean hasVendorConsent) {
        // Without vendor consent, every purpose fails at once.
        if (!hasVendorConsent) {
            return false;
        }

        for (int purposeId : purposeIds) {
            if (!hasAttribute(purposeConsents, purposeId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Helper method which returns true if every purpose in the list has either consent (together with vendor
     * consent) or legitimate interest (together with vendor legitimate interest).
     */
    private static boolean hasConsentOrLegitimateInterestsFor(List<Integer> legitimateInterestPurposeIds,
                                                              String purposeConsents,
                                                              String legitimateInterestPurposes,
                                                              boolean hasVendorConsent,
                                                              boolean hasVendorLegitimateInterest) {

        Iterator<Integer> iterator = legitimateInterestPurposeIds.iterator();
        while (iterator.hasNext()) {
            int purposeId = iterator.next();
            // Each signal counts only with its vendor counterpart: purpose 7 legitimate interest
            // without vendor legitimate interest, and without purpose 7 consent, gives false.
            boolean hasLegitimateInterest = hasAttribute(legitimateInterestPurposes, purposeId) && hasVendorLegitimateInterest;
            boolean hasConsent = hasAttribute(purposeConsents, purposeId) && hasVendorConsent;

            if (!hasLegitimateInterest && !hasConsent) {
                return false;
            }
        }

        return true;
    }

}
