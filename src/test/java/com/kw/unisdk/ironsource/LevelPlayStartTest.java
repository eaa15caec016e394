/*
 * Drives the ironsource service through Unity's message channel. A start that carries user data
 * must first send the consent-flow result and then a successful start report. The test then
 * empties appKey in the service's config and runs init and start again. That second start must be
 * reported as failed, and the consent result must be sent once more.
 */
package com.kw.unisdk.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.misc.LazySingletonUtil;
import com.kw.unisdk.servicebasic.open.UniServiceBasicInterface;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LevelPlay starts after the UMP consent flow; an empty app key fails its init. */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayStartTest {

    @Test
    public void consentFlowThenStartAndAnEmptyAppKeyFails() throws Exception {
        Unity.launch();
        UniServiceBasicInterface.startService("ironsource", "{\"userData\":{\"userId\":\"player-1\"}}");
        Unity.settle();

        List<String> messages = Unity.messages();
        assertEquals(2, messages.size());
        // The consent payload follows the object name, the method name and a space, so cutting
        // that prefix leaves the JSON.
        JSONObject cmp = new JSONObject(messages.get(0).substring("ironsource OnIronSourceCmpFlowGot ".length()));
        assertTrue(cmp.getBoolean("cmpSuccess"));
        assertTrue(cmp.getJSONObject("cmpConsentData").getBoolean("canRequestAds"));
        assertEquals("UniSdkBasic OnServiceStarted {\"serviceId\":\"ironsource\",\"success\":true}", messages.get(1));

        IronSourceService service = LazySingletonUtil.getInstance(IronSourceService.class);
        JSONObject config = service.getServiceConfig();
        // Emptying appKey in the config the service returns is what makes the following init and
        // start report failure.
        config.put("appKey", "");
        service.initService(null);
        service.startService(null);
        Unity.settle();
        List<String> started = Unity.received("UniSdkBasic", "OnServiceStarted");
        // The last OnServiceStarted answer belongs to the restart; the first one is the success
        // checked above.
        assertFalse(new JSONObject(started.get(started.size() - 1)).getBoolean("success"));
        // The consent is stored by now: the second start reports it and starts LevelPlay once.
        assertEquals(2, started.size());
        assertEquals(2, Unity.received("ironsource", "OnIronSourceCmpFlowGot").size());
    }
}
