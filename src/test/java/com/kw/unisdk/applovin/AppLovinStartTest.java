/*
 * Covers AppLovin's start and init. A start on a launched activity reports the consent flow result
 * and then the service start. A test GDPR device makes a consent operation required. Init refuses
 * an empty SDK key, and also an empty privacy policy URL while consentUMP is on. Tests that change
 * the service config restore it in finally blocks.
 */
package com.kw.unisdk.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.misc.LazySingletonUtil;
import com.kw.unisdk.servicebasic.open.UniServiceBasicInterface;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppLovin starts, after its consent flow when consentUMP is set. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinStartTest {

    @Test
    public void startReportsTheConsentFlowThenTheStart() throws Exception {
        Unity.launch();
        // userData.userId in the start parameters becomes the SDK's user identifier.
        UniServiceBasicInterface.startService("applovin", "{\"userData\":{\"userId\":\"player-1\"}}");
        Unity.settle();

        List<String> messages = Unity.messages();
        // Exactly two messages arrive: the consent flow result to the applovin object, then the
        // start result to UniSdkBasic.
        assertEquals(2, messages.size());
        // substring drops the "object method " prefix to leave the JSON payload.
        JSONObject cmp = new JSONObject(messages.get(0).substring("applovin OnApplovinCmpFlowGot ".length()));
        assertTrue(cmp.getBoolean("cmpSuccess"));
        assertFalse(cmp.getBoolean("cmpOpRequired"));
        JSONObject started = new JSONObject(messages.get(1).substring("UniSdkBasic OnServiceStarted ".length()));
        assertEquals("applovin", started.getString("serviceId"));
        assertTrue(started.getBoolean("success"));
        assertEquals(Locale.getDefault().getCountry(), started.getJSONObject("info").getString("countryCode"));
        assertEquals("player-1", AppLovinSdk.getInstance(UniConfig.getMainActivity()).getSettings().getUserIdentifier());
    }

    @Test
    public void aTestGdprDeviceIsInTheGdprGeography() throws Exception {
        Unity.launch();
        AppLovinService service = LazySingletonUtil.getInstance(AppLovinService.class);
        // The service's live config object is edited, so the keys are removed in finally whatever
        // the asserts do.
        JSONObject config = service.getServiceConfig();
        config.put("testGdpr", true).put("testDeviceHashedId", "HASHED");
        try {
            // Called directly with null parameters rather than through the Unity interface.
            service.startService(null);
            Unity.settle();
        } finally {
            config.remove("testGdpr");
            config.remove("testDeviceHashedId");
        }
        JSONObject cmp = new JSONObject(Unity.received("applovin", "OnApplovinCmpFlowGot").get(0));
        assertTrue(cmp.getBoolean("cmpOpRequired"));
    }

    @Test
    public void initFailsForAnEmptyKeyAndForConsentWithoutItsUrls() throws Exception {
        AppLovinService service = LazySingletonUtil.getInstance(AppLovinService.class);
        JSONObject config = service.getServiceConfig();
        // getString throws if a key is absent, so both values must exist before the test edits
        // them.
        String key = config.getString("sdkKey");
        String privacy = config.getString("privacyPolicyUrl");
        try {
            config.put("sdkKey", "");
            assertFalse(service.initService(RuntimeEnvironment.getApplication()));
            config.put("sdkKey", key).put("privacyPolicyUrl", "");
            assertFalse(service.initService(RuntimeEnvironment.getApplication()));
            config.put("consentUMP", false);
            // With consentUMP off, the empty privacy URL no longer blocks init.
            assertTrue(service.initService(RuntimeEnvironment.getApplication()));
        } finally {
            config.put("sdkKey", key).put("privacyPolicyUrl", privacy).put("consentUMP", true);
            // Restores every value and runs init again, so the service is left initialised as
            // configured.
            service.initService(RuntimeEnvironment.getApplication());
        }
    }
}
