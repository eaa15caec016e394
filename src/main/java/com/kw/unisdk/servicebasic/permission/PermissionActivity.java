/*
 * Runs the system runtime-permission prompt for the batch that PermissionGrants currently holds.
 * onCreate reads that batch, may drop permissions the user rejected before, and asks the system
 * for the rest. onRequestPermissionsResult marks each granted permission on the batch. Both paths
 * end in finishRequest, which closes the activity and lets the batch notify its callbacks and move
 * on.
 */
package com.kw.unisdk.servicebasic.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {

    private static String TAG = PermissionActivity.class.getName();

    /**
     * onRequestPermissionsResult checks this code so that results of any other request are
     * ignored.
     */
    private static final int RC_REQUEST_PERMISSION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionRequestBean request = PermissionGrants.getInstance().getCurrentRequest();
        // With no active batch the activity just closes and PermissionGrants is never told
        // anything.
        if (request == null) {
            Log.d(TAG, "null request");
            finish();
            return;
        }

        String[] rationalPermissions = getRationalPermissions(request.getRequestPermissions());
        // Null here means every pending permission was dropped as previously rejected; the batch
        // still ends, so its callbacks fire with their current granted state.
        if (rationalPermissions == null || rationalPermissions.length == 0) {
            Log.d(TAG, "request permissons is empty");
            finishRequest();
            return;
        }

        requestPermissions(rationalPermissions, RC_REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_REQUEST_PERMISSION) return;

        PermissionRequestBean request = PermissionGrants.getInstance().getCurrentRequest();
        if (request != null) {
            for (int i = 0; i < permissions.length; ++i) {
                // The two arrays are index-aligned: grantResults[i] is the answer for
                // permissions[i]. Denied permissions stay ungranted, so their callbacks later
                // receive false.
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (granted) request.grantPermission(permissions[i]);
            }
        }
        finishRequest();
    }

    /**
     * Unless re-asking rejected permissions is enabled, drops the permissions the user rejected
     * before, those for which the system says a rationale should be shown. Returns null when none
     * are left.
     */
    private String[] getRationalPermissions(String[] requestPermissions) {
        if (requestPermissions == null || requestPermissions.length == 0) return requestPermissions;
        if (PermissionGrants.getInstance().isRejectedRequestable()) return requestPermissions;

        List<String> rationalPermissions = new ArrayList<>();
        for (String permission : requestPermissions) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                rationalPermissions.add(permission);
            }
        }

        // Example: asked for A and B, with only B flagged for a rationale and re-asking off, the
        // result is {A}; if both were flagged, null is returned.
        if (rationalPermissions.size() == 0) return null;
        requestPermissions = new String[rationalPermissions.size()];
        rationalPermissions.toArray(requestPermissions);
        return requestPermissions;
    }

    // 结束请求
    private void finishRequest() {
        finish();
        // The batch is read after finish() so the next batch can start from here while this
        // activity closes.
        PermissionRequestBean request = PermissionGrants.getInstance().getCurrentRequest();
        if (request != null) {
            request.finishRequest();
        }
    }
}
