/*
 * Base class for a service plugged into the SDK. The provider gives each instance an id and marks
 * it active, calls runServiceInit once, and later calls runServiceStart. The subclass reports its
 * start result through finishStart, which notifies the basic Unity object, and it sends messages
 * to its own Unity object through unityHandle, tagged with its id. Subclasses must implement
 * startService and may override initService, getRequestPermissions and the main-activity lifecycle
 * hooks.
 */
package com.kw.unisdk.servicebasic;

import android.app.Application;
import android.util.Log;

import com.kw.unisdk.servicebasic.common.UnityHandler;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.misc.LazySingletonUtil;
import com.kw.unisdk.servicebasic.permission.PermissionRequest;

import java.util.Map;

import org.json.JSONObject;

public abstract class UniService {
    private static final String TAG = UniService.class.getName();

    private static final String EVENT_STARTED = "OnServiceStarted";
    private String serviceId;
    private boolean active;
    private boolean started;
    private boolean initSuccess;
    private boolean startSuccess;

    public UniService() {
    }

    /**
     * Returns the class's singleton only while it is active, that is after the provider has loaded
     * it from the services setting; otherwise it logs and returns null, so callers must check the
     * result.
     */
    public static <T extends UniService> T getActiveInstance(Class<T> sClass) {
        T instance = LazySingletonUtil.getInstance(sClass);
        if (instance.isActive()) return instance;
        Log.e(sClass.getName(), "service is not active");
        return null;
    }

    void makeActive() {
        active = true;
    }

    void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public boolean isStarted() {
        return started;
    }

    void markStarted() {
        this.started = true;
    }

    public boolean isStartSuccess() {
        return startSuccess;
    }


    void runServiceInit(Application application) {
        // The boolean returned by initService is stored as-is and later reported under this
        // service's id in the init-done event.
        initSuccess = initService(application);
    }

    void runServiceStart(JSONObject nav) {
        if (started) {
            // do nothing if started already
            return;
        }
        // The flag is set before startService runs, so a second call, even one made from inside
        // startService, returns without starting again.
        started = true;
        startService(nav);
    }

    public JSONObject getServiceConfig() {
        return UniConfig.getServiceConfig(serviceId);
    }

    public PermissionRequest[] getRequestPermissions() {
        return null;
    }

    // init service
    protected boolean initService(Application application) {
        return true;
    }

    // start service
    protected abstract void startService(JSONObject nav);

    /**
     * A non-null map is converted to a JSONObject so it is nested as an object under "info" rather
     * than sent as a string.
     */
    protected void finishStart(boolean success, Map info) {
        setStartFinished(success, info == null ? null : new JSONObject(info));
    }

    protected void finishStart(boolean success, String info) {
        setStartFinished(success, info);
    }

    protected void finishStart(boolean success) {
        setStartFinished(success, null);
    }

    /**
     * Sends OnServiceStarted to the basic object with a payload such as
     * {"serviceId":id,"success":true,"info":...}; "info" is left out when null, and the event is
     * still sent if building the payload throws.
     */
    private void setStartFinished(boolean success, Object info) {
        startSuccess = success;
        JSONObject obj = new JSONObject();
        try {
            obj.put("serviceId", serviceId);
            obj.put("success", success);
            if (info != null) {
                obj.put("info", info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnityHandler.getInstance().handleToBasic(EVENT_STARTED, obj);
    }

    public void unityHandle(String method, String params) {
        UnityHandler.getInstance().handle(serviceId, method, params);
    }

    public void unityHandle(String method) {
        UnityHandler.getInstance().handle(serviceId, method);
    }

    public void unityHandle(String method, JSONObject object) {
        UnityHandler.getInstance().handle(serviceId, method, object);
    }

    public void unityHandle(String method, Map map) {
        UnityHandler.getInstance().handle(serviceId, method, map);
    }

    // Activity Lifecycle
    public void onMainActivityCreate() {

    }

    public void onMainActivityResume() {

    }
}
