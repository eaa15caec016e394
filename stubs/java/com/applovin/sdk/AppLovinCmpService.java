// Stand-in for the AppLovin MAX SDK (an ad service client, not rebuilt); see AppLovinSdk.
// Showing the consent form again completes while the terms-and-privacy flow is enabled, else fails.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    private final AppLovinSdkSettings settings;

    AppLovinCmpService(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    /**
     * No form is shown and the listener only learns whether the flow is enabled, whereas the
     * AppLovin SDK displays the consent form.
     */
    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        AppLovinCmpError error = settings.getTermsAndPrivacyPolicyFlowSettings().isEnabled() ? null
                : new AppLovinCmpError(AppLovinCmpError.Code.INTEGRATION_ERROR, -1, "terms and privacy policy flow is not enabled");
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(error));
    }
}
