/*
 * Checks the service bootstrap. UniConfig reads the settings asset, and UniServiceProvider loads
 * each listed service class, initialises it and sends OnServicesInited with a map from service id
 * to init result. startService reports OnServiceStarted only for a known service's first start.
 * Fresh providers come from the private constructor, so each test can run load, init and wait in
 * its own order. UniConfig's settings are static, so tests that edit them restore them in finally
 * blocks.
 */
package com.kw.unisdk.servicebasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.misc.EncryptUtil;
import com.kw.unisdk.servicebasic.open.UniServiceBasicInterface;
import com.unity3d.player.CustomActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app boots from its settings asset, reports each service's init, starts services. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootsReportsInitAndStartsEachServiceOnce() throws Exception {
        Unity.launch();
        UniServiceBasicInterface.waitServiceInitResult();
        Unity.settle();
        // Keys are the configured service ids, each mapped to whether its init succeeded.
        assertEquals(Collections.singletonList("{\"applovin\":true,\"ironsource\":true}"),
                Unity.received("UniSdkBasic", "OnServicesInited"));

        // The empty id, the unknown id and the repeated ironsource start produce no message, so
        // four calls yield one OnServiceStarted.
        UniServiceBasicInterface.startService("", "{}");
        UniServiceBasicInterface.startService("unknown", "{}");
        UniServiceBasicInterface.startService("ironsource", "{}");
        UniServiceBasicInterface.startService("ironsource", "{}");
        Unity.settle();
        assertEquals(Collections.singletonList("{\"serviceId\":\"ironsource\",\"success\":true}"),
                Unity.received("UniSdkBasic", "OnServiceStarted"));
    }

    @Test
    public void aRecreatedMainActivityTakesThePlaceOfTheOldOne() {
        ActivityController<CustomActivity> controller = Unity.launch();
        // recreate builds a new activity instance, and registering it must replace the stored main
        // activity rather than keep the old one.
        controller.recreate();
        Unity.mainActivityCreated(controller.get());
        assertSame(controller.get(), UniConfig.getMainActivity());
    }

    @Test
    public void initResultIsSentWhicheverOfInitAndWaitComesSecond() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UniServiceProvider waitFirst = newProvider();
        // The init result is sent once init has finished and a caller is waiting. Here the wait
        // comes first, so nothing goes out until initService runs.
        waitFirst.loadService(app);
        waitFirst.waitServiceInitResult();
        assertTrue(Unity.received("UniSdkBasic", "OnServicesInited").isEmpty());
        waitFirst.initService(app);
        assertEquals(1, Unity.received("UniSdkBasic", "OnServicesInited").size());

        UniServiceProvider initFirst = newProvider();
        initFirst.loadService(app);
        initFirst.initService(app);
        assertEquals(1, Unity.received("UniSdkBasic", "OnServicesInited").size());
        // Here init runs first, and the count is still 1 from the first provider. The wait is what
        // sends this provider's result and brings the count to 2.
        initFirst.waitServiceInitResult();
        assertEquals(2, Unity.received("UniSdkBasic", "OnServicesInited").size());
    }

    @Test
    public void serviceClassesThatAreMissingOrNoServiceAreSkipped() throws Exception {
        // The settings object is shared static state, so the added entries are removed in finally
        // and other tests see only applovin and ironsource.
        JSONObject services = UniConfig.getServicesSetting();
        services.put("missing", new JSONObject().put("androidClass", "com.kw.unisdk.NoSuchService"));
        // StringBuilder exists but is not a service type, so it must be skipped like the missing
        // class and the entry with no androidClass.
        services.put("notService", new JSONObject().put("androidClass", "java.lang.StringBuilder"));
        services.put("noClass", new JSONObject());
        try {
            UniServiceProvider provider = newProvider();
            provider.loadService(RuntimeEnvironment.getApplication());
            assertNull(provider.getService("missing"));
            assertNull(provider.getService("notService"));
            assertNull(provider.getService("noClass"));
            assertNotNull(provider.getService("applovin"));
            assertNotNull(provider.getService("ironsource"));
        } finally {
            services.remove("missing");
            services.remove("notService");
            services.remove("noClass");
        }
    }

    @Test
    public void aMissingOrUnreadableSettingsAssetLoadsNoService() throws Exception {
        // Bytes that are not in Decrypt's format give null rather than an exception.
        assertNull(EncryptUtil.Decrypt("not encrypted".getBytes()));

        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"appSetting", "servicesSetting", "permissionSetting"}) {
            Field field = UniConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            // Nulling the three cached settings fields makes UniConfig.init read the asset again
            // instead of keeping values from an earlier boot.
            field.set(null, null);
        }
        try {
            UniConfig.init(new NoAssets(app));
            assertNull(UniConfig.getServicesSetting());
            UniServiceProvider provider = newProvider();
            provider.loadService(app);
            provider.initService(app);
            provider.waitServiceInitResult();
            // With no services setting nothing loads, so the reported map is empty.
            assertEquals(Collections.singletonList("{}"), Unity.received("UniSdkBasic", "OnServicesInited"));
        } finally {
            // Re-initialising with the real application reloads the settings for later tests.
            UniConfig.init(app);
        }
    }

    private static UniServiceProvider newProvider() throws Exception {
        // The constructor is private, so reflection builds providers whose state starts empty for
        // each scenario.
        Constructor<UniServiceProvider> constructor = UniServiceProvider.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** An application whose assets are the system's, which hold no settings file. */
    private static class NoAssets extends Application {
        NoAssets(Context base) {
            // With the test application attached as base, every call except getAssets is answered
            // as the test application would answer it.
            attachBaseContext(base);
        }

        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }
}
