/*
 * Singleton that merges PermissionRequest objects into PermissionRequestBean batches and runs them
 * one at a time. request folds a whole collection into one collecting batch and queues it.
 * tryRequestNext starts the queued batch when requests are enabled and none is running, and a
 * running batch calls finishAndNext when it ends. Whenever nothing is started, it reports
 * completion to PermissionFlow.
 */
package com.kw.unisdk.servicebasic.permission;

import java.util.Collection;
import java.util.LinkedList;

public class PermissionGrants {

    private static final String TAG = PermissionGrants.class.getName();
    private static final PermissionGrants instance = new PermissionGrants();

    private boolean requestUsable;
    /**
     * Null until first read, then set to false; nothing in this class sets it to true.
     */
    private Boolean autoGranted = null;
    private PermissionRequestBean collectingRequest;
    private PermissionRequestBean currentRequest;
    private LinkedList<PermissionRequestBean> requests = new LinkedList<>();
    /**
     * When true, PermissionActivity asks again even for permissions the system flags for a
     * rationale.
     */
    private boolean rejectedRequestable;

    //获取单例
    public static PermissionGrants getInstance() {
        return instance;
    }

    //判断是否自动授权
    public boolean isAutoGranted() {
        if (autoGranted == null) autoGranted = false;
        return autoGranted;
    }

    boolean isRejectedRequestable() {
        return rejectedRequestable;
    }

    void setRejectedRequestable(boolean rejectedRequestable) {
        this.rejectedRequestable = rejectedRequestable;
    }

    //使权限申请流程可用
    public void makeRequestUsable() {
        requestUsable = true;
    }

    //申请权限
    public void request(Collection<PermissionRequest> permissionRequests) {
        //添加权限申请
        for (PermissionRequest req : permissionRequests) {
            // The same permission given several times becomes one entry in the batch that holds
            // all of its callbacks.
            addRequestPermission(req);
        }

        //加入请求队列
        if (collectingRequest == null) {
            // An empty collection creates no batch, so completion is reported at once.
            PermissionFlow.getInstance().increasePermissionFinish();
        } else {
            requests.add(collectingRequest);
            collectingRequest = null;
            tryRequestNext();
        }
    }

    //标记请求结束
    void finishAndNext() {
        // Cleared first so tryRequestNext sees no running batch.
        currentRequest = null;
        tryRequestNext();
    }

    PermissionRequestBean getCurrentRequest() {
        return currentRequest;
    }

    // 添加权限申请
    private void addRequestPermission(PermissionRequest request) {
        //新加了一组权限请求
        if (collectingRequest == null)
            collectingRequest = new PermissionRequestBean();

        collectingRequest.addRequest(request.permission, request.callback, request.reason);
    }

    // 尝试请求下一组权限
    private void tryRequestNext() {
        // Example: with one queued batch it is polled and requested; when that batch finishes the
        // queue is empty and this branch reports completion. It also reports when a batch is still
        // running or requests are not enabled.
        if (!requestUsable || currentRequest != null || requests.size() == 0) {
            PermissionFlow.getInstance().increasePermissionFinish();
            return;
        }

        currentRequest = requests.poll();
        currentRequest.request();
    }

}
