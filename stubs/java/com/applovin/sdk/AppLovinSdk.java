// Stand-in for the AppLovin MAX SDK (an ad service's client, not rebuilt here), one per process.
// initialize reports, on the main looper, a configuration computed from the settings: the country
// of the device's locale, test mode off, and a consent geography (with the terms-and-privacy flow
// enabled its debug geography if set, else OTHER; with the flow off, UNKNOWN). Ads come from the
// stand-ins in com.applovin.mediation.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinCmpService cmpService = new AppLovinCmpService(settings);
    private boolean initialized;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Contacts no server and always calls the listener; isInitialized becomes true just for a
     * non-empty key, unlike the AppLovin SDK, which initializes against its servers.
     */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = !config.getSdkKey().isEmpty();
            AppLovinSdkSettings.TermsAndPrivacyPolicyFlowSettings flow = settings.getTermsAndPrivacyPolicyFlowSettings();
            AppLovinSdkConfiguration.ConsentFlowUserGeography geography = AppLovinSdkConfiguration.ConsentFlowUserGeography.UNKNOWN;
            if (flow.isEnabled()) {
                geography = flow.getDebugUserGeography() != null ? flow.getDebugUserGeography()
                        : AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER;
            }
            listener.onSdkInitialized(new AppLovinSdkConfiguration(Locale.getDefault().getCountry(), false, geography));
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    /**
     * Only logs, where the AppLovin SDK opens its debugger screen.
     */
    public void showCreativeDebugger() {
        Log.i("AppLovinSdk", "creative debugger shown");
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown");
    }
}
