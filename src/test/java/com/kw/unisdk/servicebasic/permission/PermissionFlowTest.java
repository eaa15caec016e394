/*
 * Tests the permission stage. PermissionFlow counts finish reports and sends a single
 * OnPermissionDone on the second report. PermissionGrants keeps the current batch of
 * PermissionRequest objects, and PermissionActivity asks the system for it and passes each answer
 * to the request's callback. Tests build PermissionActivity only after calling request, so the
 * screen finds the current batch, and ending a batch clears it.
 */
package com.kw.unisdk.servicebasic.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.open.UniServiceBasicInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The permission flow and the advertising-id lookup end in one OnPermissionDone. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    @Test
    public void flowEndsInOneDoneAndTheIdShowsInTheDeviceInfo() throws Exception {
        Unity.launch();
        UniServiceBasicInterface.startPermissionRequest();
        Unity.settle();

        // The done message carries an empty payload.
        assertEquals(Collections.singletonList(""), Unity.received("UniSdkBasic", "OnPermissionDone"));
        JSONObject info = new JSONObject(UniServiceBasicInterface.getDeviceInfo());
        // The advertising-id lookup stored a non-empty Gaid, which getDeviceInfo then includes.
        assertFalse(info.getString("Gaid").isEmpty());
        assertFalse(info.getBoolean("isAdTrackingLimit"));
    }

    @Test
    public void doneIsSentOnTheSecondReportOnlyUntilTheFlowStartsAgain() {
        Unity.launch();
        PermissionFlow flow = PermissionFlow.getInstance();
        flow.start();
        Unity.settle();
        assertEquals(1, Unity.received("UniSdkBasic", "OnPermissionDone").size());

        // A further report after done sends nothing more.
        flow.increasePermissionFinish();
        assertEquals(1, Unity.received("UniSdkBasic", "OnPermissionDone").size());

        // Starting again resets the count, so the new flow sends a second done.
        flow.start();
        Unity.settle();
        assertEquals(2, Unity.received("UniSdkBasic", "OnPermissionDone").size());
    }

    @Test
    public void aBatchEndsWhenItsScreenHasTheSystemsAnswer() {
        Unity.launch();
        PermissionGrants grants = PermissionGrants.getInstance();
        // The shared PermissionGrants is made usable after launch and before any request in each
        // test.
        grants.makeRequestUsable();
        List<Boolean> answers = new ArrayList<>();
        PermissionRequest camera = new PermissionRequest("android.permission.CAMERA", answers::add);

        // Rejected permissions are not requestable here, and the rationale flag marks the camera
        // as rejected before. So the system is never asked, and the request is answered false once
        // the screen is set up.
        grants.setRejectedRequestable(false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        grants.request(Collections.singletonList(camera));
        Robolectric.buildActivity(PermissionActivity.class).setup();
        assertEquals(Collections.singletonList(false), answers);
        assertNull(grants.getCurrentRequest());

        grants.request(Collections.singletonList(new PermissionRequest("android.permission.RECORD_AUDIO", answers::add)));
        // RECORD_AUDIO has no rationale flag, so it counts as never asked and goes to the system.
        PermissionActivity neverAsked = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertArrayEquals(new String[]{"android.permission.RECORD_AUDIO"},
                shadowOf(neverAsked).getLastRequestedPermission().requestedPermissions);
        // The denial is delivered straight to the screen, as the system would deliver it, and the
        // callback gets false.
        neverAsked.onRequestPermissionsResult(100, new String[]{"android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(false, false), answers);

        // Once rejected permissions are requestable, the same camera request goes to the system,
        // and the grant answers true.
        grants.setRejectedRequestable(true);
        grants.request(Collections.singletonList(camera));
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        screen.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(false, false, true), answers);
        assertNull(grants.getCurrentRequest());
    }

    @Test
    public void dismissingTheExplanationEndsTheBatch() {
        Unity.launch();
        PermissionGrants grants = PermissionGrants.getInstance();
        grants.makeRequestUsable();
        List<Boolean> answers = new ArrayList<>();
        grants.request(Collections.singletonList(new PermissionRequest("android.permission.CAMERA", answers::add, "To scan codes")));
        // Cancelling the explanation dialog answers false without asking the system; settle lets
        // the batch finish ending.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Unity.settle();
        assertEquals(Collections.singletonList(false), answers);
        assertNull(grants.getCurrentRequest());
    }
}
