// Stand-in for Google UMP (no consent server here); see ConsentInformation.
// Where a form is required, the user consents and the form is dismissed.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.instance;
    }

    /**
     * No form appears; a required consent is marked obtained at once, where UMP shows a form and
     * waits for the user's choice.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = ConsentInformation.instance;
        ConsentInformation.main.post(() -> {
            if (info.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                info.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = ConsentInformation.instance.privacyOptions == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        ConsentInformation.main.post(() -> listener.onConsentFormDismissed(
                required ? null : new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required.")));
    }
}
