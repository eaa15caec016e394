/*
 * Models one batch of permissions asked for through a single system prompt. addRequest merges
 * entries by permission name. request skips those already granted, then either ends at once or
 * shows a dialog with the collected reasons and launches PermissionActivity. That activity marks
 * grants with grantPermission and calls finishRequest, which tells each callback its result,
 * empties the batch and lets PermissionGrants start the next one.
 */
package com.kw.unisdk.servicebasic.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.kw.unisdk.servicebasic.R;
import com.kw.unisdk.servicebasic.config.UniConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PermissionRequestBean {

    private static final String TAG = PermissionRequestBean.class.getName();

    /**
     * Per-permission state: every callback waiting on it, the first non-empty reason, and whether
     * it is granted.
     */
    class PermissionRequestData {

        private String permission;
        private List<PermissionRequest.IPermissionCallback> callbacks;
        private boolean granted;
        private String reason;

        PermissionRequestData(String permission) {
            callbacks = new ArrayList<>();
            this.permission = permission;
        }

        void addRequest(PermissionRequest.IPermissionCallback callback, String reason) {
            if (callback != null)
                callbacks.add(callback);

            // The first non-empty reason is kept and later ones are ignored; a null reason is
            // stored as "". Example: null, then "camera", then "other" keeps "camera".
            if (this.reason == null || this.reason.length() == 0)
                this.reason = reason == null ? "" : reason;
        }

        void checkGranted() {
            if (granted) return;

            // With auto-grant on, the permission counts as granted without asking the system.
            if (PermissionGrants.getInstance().isAutoGranted()) {
                granted = true;
                return;
            }

            int result = ContextCompat.checkSelfPermission(UniConfig.getApp(), permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }

        void notifyPermissionGranted() {
            for (PermissionRequest.IPermissionCallback callback : callbacks) {
                callback.onPermissionResponse(granted);
            }
            // Cleared so each callback is told at most once.
            callbacks.clear();
        }
    }

    /**
     * Set by request to the permissions still to ask for, read by PermissionActivity, and reset to
     * null by finishRequest.
     */
    private String[] requestPermissions;

    private HashMap<String, PermissionRequestData> reqestDatas;

    PermissionRequestBean() {
        reqestDatas = new HashMap<>();
    }

    //返回需要请求的权限
    String[] getRequestPermissions() {
        return requestPermissions;
    }

    //添加权限请求
    void addRequest(String permission, PermissionRequest.IPermissionCallback callback, String reason) {
        PermissionRequestData data = reqestDatas.get(permission);
        if (data == null) {
            data = new PermissionRequestData(permission);
            reqestDatas.put(permission, data);
        }
        data.addRequest(callback, reason);
    }

    //执行申权限请求
    void request() {
        List<String> permissions = new ArrayList<>();

        for (Map.Entry<String, PermissionRequestData> entry : reqestDatas.entrySet()) {
            PermissionRequestData reqData = entry.getValue();
            //检查权限是否已经授权
            reqData.checkGranted();
            //添加需要请求的权限
            if (!reqData.granted) permissions.add(reqData.permission);
        }

        //没有权限需要请求
        if (permissions.size() == 0) {
            // Every permission is already granted, so callbacks hear true and the next batch
            // starts without any dialog or activity.
            finishRequest();
            return;
        }

        requestPermissions = new String[permissions.size()];
        permissions.toArray(requestPermissions);

        checkShowRequestNotifyDialog();
    }

    //标记权限已授权
    void grantPermission(String permission) {
        PermissionRequestData reqData = reqestDatas.get(permission);
        // Permission names that are not in this batch are ignored.
        if (reqData != null) reqData.granted = true;
    }

    //结束当前请求
    void finishRequest() {
        requestPermissions = null;
        // Callbacks run before the batch is cleared and before finishAndNext, so each learns this
        // batch's result before the next batch begins.
        for (Map.Entry<String, PermissionRequestData> entry : reqestDatas.entrySet()) {
            PermissionRequestData reqData = entry.getValue();
            reqData.notifyPermissionGranted();
        }

        reqestDatas.clear();
        PermissionGrants.getInstance().finishAndNext();
    }

    private void checkShowRequestNotifyDialog() {
        StringBuilder builder = new StringBuilder();
        builder.append(UniConfig.getApp().getString(R.string.permissionHeader));
        builder.append("\n\n");

        boolean needNotify = false;
        for (String permisson : requestPermissions) {
            PermissionRequestData reqData = reqestDatas.get(permisson);
            // Permissions without a reason add nothing, and the dialog appears only if at least
            // one has a reason. Example: two permissions, one with reason "X", give a message of
            // the header, a blank line and "X".
            if (reqData.reason == null || reqData.reason.length() <= 0) continue;

            needNotify = true;
            builder.append(reqData.reason).append("\n");
        }
        if (needNotify) showNotifyDialog(builder.toString());
        else doRequest();
    }

    private void showNotifyDialog(String message) {
        String okTxt = UniConfig.getApp().getResources().getString(R.string.ok);
        // The dialog is shown on the main activity from UniConfig; pressing OK dismisses it and
        // then launches PermissionActivity.
        new AlertDialog.Builder(UniConfig.getMainActivity())
                .setMessage(message)
                .setPositiveButton(okTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doRequest();
                    }
                })
                // Dismissed with back or a tap outside, the batch ends without asking the system.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishRequest();
                    }
                }).show();
    }

    // 实际执行权限请求
    private void doRequest() {
        Context activity = UniConfig.getMainActivity();
        // PermissionActivity reads this batch back through PermissionGrants.getCurrentRequest, so
        // no data is passed in the intent.
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        Log.d(TAG, "startPermissionActivity");
    }

}
