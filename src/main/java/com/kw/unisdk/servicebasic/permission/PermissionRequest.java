package com.kw.unisdk.servicebasic.permission;

/**
 * Holds one permission to ask for, an optional callback told whether it was granted, and an
 * optional reason shown to the user before the system prompt. The shorter constructors pass null
 * for the parts they leave out.
 */
public class PermissionRequest {
    public interface IPermissionCallback {
        void onPermissionResponse(boolean granted);
    }

    String permission;
    IPermissionCallback callback;
    String reason;

    //参数一：权限
    //参数二：权限处理完毕后的回调
    //参数三：请求的原因，如果没有则不显示对话框提示用户
    public PermissionRequest(String permission, IPermissionCallback callback, String reason) {
        this.permission = permission;
        this.callback = callback;
        this.reason = reason;
    }

    //参数一：权限
    //参数二：权限处理完毕后的回调
    public PermissionRequest(String permission, IPermissionCallback callback) {
        this(permission, callback, null);
    }

    //参数一：权限
    public PermissionRequest(String permission) {
        this(permission, null, null);
    }
}
