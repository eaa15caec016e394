/*
 * Runs one permission pass. start resets a counter, gathers permission requests from DeviceTool
 * and from other modules, hands them to PermissionGrants, then starts the advertising ID lookup in
 * PermissionGaid. Each of those two parts reports to increasePermissionFinish when it is done, and
 * the report that makes the count reach two sends the done event.
 */
package com.kw.unisdk.servicebasic.permission;

import com.kw.unisdk.servicebasic.UniServiceProvider;
import com.kw.unisdk.servicebasic.common.UnityHandler;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.DeviceTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionFlow {

    private static final String TAG = PermissionFlow.class.getName();
    private static final PermissionFlow instance = new PermissionFlow();
    /**
     * Number of parts that report completion: the permission batches and the advertising ID
     * lookup.
     */
    private static final int PERMISSION_CATEGORY_COUNT = 2;
    private static final String EVENT_PERMISSION_DONE = "OnPermissionDone";

    private int finishCategoryCount;

    public static PermissionFlow getInstance() {
        return instance;
    }

    //启动权限流程
    public void start() {
        //先清除所有状态
        finishCategoryCount = 0;

        //启动权限请求
        PermissionGrants.getInstance().makeRequestUsable();

        //权限申请
        List<PermissionRequest> permissions = new ArrayList<>();

        //获取设备权限申请
        PermissionRequest[] permissionRequests = DeviceTool.getRequestPermission();
        if (permissionRequests != null) {
            Collections.addAll(permissions, permissionRequests);
        }

        //获取其他模块的权限申请
        UniServiceProvider.getInstance().collectPermissionRequest(permissions);

        //开始权限授权
        PermissionGrants.getInstance().request(permissions);

        //开始请求gaid
        PermissionGaid.request();
    }

    void increasePermissionFinish() {
        // Example: after start the count is 0; the first report makes it 1 and returns, the second
        // makes it 2 and sends OnPermissionDone. A third report gives 3 and sends nothing until
        // start resets the count.
        if (++finishCategoryCount != PERMISSION_CATEGORY_COUNT) return;

        UniLog.d(TAG, "完成权限请求");
        UnityHandler.getInstance().handleToBasic(EVENT_PERMISSION_DONE);
    }

}
