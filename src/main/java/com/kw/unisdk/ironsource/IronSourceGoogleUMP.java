/*
 * Wraps Google's User Messaging Platform consent SDK behind one shared instance. init must run
 * first, because it fetches the ConsentInformation that canRequestAds, isPrivacyOptionsRequired
 * and gatherConsent all read. gatherConsent first requests a consent info update. When that
 * succeeds, it loads and shows the consent form if one is required. Both the failed update and the
 * finished form hand their FormError to the caller's listener, and the caller treats null as
 * success. showPrivacyOptionsForm passes straight through to the platform.
 */
package com.kw.unisdk.ironsource;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class IronSourceGoogleUMP {
    /**
     * Created eagerly at class load and shared by every caller, so the ConsentInformation stored
     * by init is shared as well.
     */
    private static IronSourceGoogleUMP _instance = new IronSourceGoogleUMP();
    /**
     * Null until init runs; canRequestAds, isPrivacyOptionsRequired and gatherConsent dereference
     * it, so calling them earlier throws NullPointerException.
     */
    private ConsentInformation consentInformation;
    public static IronSourceGoogleUMP getInstance() {
        return _instance;
    }

    public void init(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public boolean canRequestAds(){
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired(){
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void gatherConsent(Activity activity, boolean isDebug,
                              String testDeviceHashedId, OnConsentGatheringCompleteListener callback) {
        ConsentRequestParameters.Builder paramBuilder = new ConsentRequestParameters.Builder();
        // Debug settings apply only when debug is on and a hashed test device id is given; they
        // force EEA geography so the form behaves as for a European user, while an empty id keeps
        // the normal request.
        if(isDebug && !TextUtils.isEmpty(testDeviceHashedId)){
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(testDeviceHashedId)
                    .build();
            paramBuilder.setConsentDebugSettings(debugSettings);
        }
        ConsentRequestParameters params = paramBuilder.build();

        // The success callback goes on to the form, while the failure callback reports the update
        // error directly, so the listener hears from whichever step ended the flow.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            (FormError formError) -> {
                                callback.consentGatheringComplete(formError);
                            }
                    );
                },
                (FormError formError) -> {
                    callback.consentGatheringComplete(formError);
                });
    }

    public void showPrivacyOptionsForm(Activity activity,
                                       ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }

    /**
     * Receives the error from the step that ended the flow, or null when nothing went wrong.
     */
    public interface OnConsentGatheringCompleteListener{
        public void consentGatheringComplete(FormError err);
    }}
