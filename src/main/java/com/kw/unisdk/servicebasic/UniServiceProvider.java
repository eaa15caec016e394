/*
 * Keeps the registry of active services and drives their life cycle: loadService builds it from
 * the services setting, initService runs each service's init, and startService and the
 * main-activity hooks are forwarded to the registered services. Init results reach Unity as one
 * OnServicesInited event mapping each id to its success flag. waitServiceInitResult and
 * initService share the inited and initResultWaited flags so that the event goes out whichever of
 * the two runs first. The registry is a HashMap, so services are visited in no particular order,
 * not in configuration order.
 */
package com.kw.unisdk.servicebasic;

import android.app.Application;

import com.kw.unisdk.servicebasic.common.UnityHandler;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.config.UniConfigId;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.LazySingletonUtil;
import com.kw.unisdk.servicebasic.permission.PermissionRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UniServiceProvider {
    private static final String TAG = UniServiceProvider.class.getName();
    private static final UniServiceProvider instance = new UniServiceProvider();
    private static final String EVENT_SERVICE_INITED_DONE = "OnServicesInited";
    private final HashMap<String, UniService> serviceMap = new HashMap<>();
    private boolean inited = false;
    private boolean initResultWaited = false;

    private UniServiceProvider() {
    }

    public static UniServiceProvider getInstance() {
        return instance;
    }

    /**
     * Each key of the services setting is a service id whose value must be an object carrying an
     * androidClass name; entries that are not objects or lack the name are skipped. A class that
     * cannot be found or is not a UniService throws an exception that is caught and logged, so
     * that entry is skipped and the loop moves on. Does nothing when no settings were loaded.
     */
    public void loadService(Application application) {
        JSONObject servicesSetting = UniConfig.getServicesSetting();
        if (servicesSetting == null) {
            return;
        }
        Iterator<String> serviceIds = servicesSetting.keys();
        while (serviceIds.hasNext()) {
            String id = serviceIds.next();
            JSONObject setting = servicesSetting.optJSONObject(id);
            if (setting == null) {
                continue;
            }
            String androidClass = setting.optString(UniConfigId.ID_SERVICE_ANDROID_CLASS);
            if (androidClass.isEmpty()) {
                UniLog.e(TAG, " service %s: class is empty", id);
                continue;
            }
            try {
                UniLog.d(TAG, "create service with class: %s", androidClass);
                Class<?> cls = Class.forName(androidClass);
                UniService service = (UniService) LazySingletonUtil.getInstance(cls);
                if (service == null) {
                    UniLog.e(TAG, "count not create service : %s", androidClass);
                    continue;
                }
                // Only services that reach this point become active and visible to getService and
                // getActiveInstance.
                service.setServiceId(id);
                service.makeActive();
                serviceMap.put(id, service);
            } catch (Exception e) {
                UniLog.e(TAG, e, "initServiceImpl");
            }
        }
    }

    public void initService(Application application) {
        Iterator<Map.Entry<String, UniService>> ite = serviceMap.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, UniService> entry = ite.next();
            UniLog.d(TAG, "initService: ============> %s ", entry.getKey());
            UniService service = entry.getValue();
            service.runServiceInit(application);

            UniLog.d(TAG, "init service %s %b", entry.getKey(), service.isInitSuccess());
        }
        // If Unity has already asked for the result it is sent now; otherwise
        // waitServiceInitResult sends it when it is called.
        inited = true;
        if (initResultWaited) {
            onServiceInited();
        }
    }

    public void onMainActivityCreate() {
        for (Map.Entry<String, UniService> entry : serviceMap.entrySet()) {
            entry.getValue().onMainActivityCreate();
        }
    }

    public void onMainActivityResume() {
        Iterator<Map.Entry<String, UniService>> ite = serviceMap.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, UniService> entry = ite.next();
            UniService service = entry.getValue();
            service.onMainActivityResume();
            UniLog.d(TAG, "onMainActivityResume: %s", entry.getKey());
        }
    }


    public void collectPermissionRequest(List<PermissionRequest> requests) {
        for (Map.Entry<String, UniService> entry : serviceMap.entrySet()) {
            UniService service = entry.getValue();
            PermissionRequest[] rs = service.getRequestPermissions();
            if (rs != null) {
                Collections.addAll(requests, rs);
            }
        }
    }

    public UniService getService(String id) {
        return serviceMap.get(id);
    }

    /**
     * Sends the init results at once if initService has finished; otherwise it records the request
     * so initService sends them on completion.
     */
    public void waitServiceInitResult() {
        if (inited) {
            onServiceInited();
        } else {
            initResultWaited = true;
        }
    }

    /**
     * Unknown ids are only logged, and a service that has already started ignores the call.
     */
    public void startService(String id, JSONObject naviInfo) {
        if (serviceMap.containsKey(id)) {
            UniService service = serviceMap.get(id);
            service.runServiceStart(naviInfo);
        } else {
            UniLog.d(TAG, "service %s not active", id);
        }
    }

    private void onServiceInited() {
        Map<String,Boolean> result = new HashMap<>();
        for (Map.Entry<String, UniService> entry : serviceMap.entrySet()) {
            result.put(entry.getKey(),entry.getValue().isInitSuccess());
        }
        UnityHandler.getInstance().handleToBasic(EVENT_SERVICE_INITED_DONE,result);
    }

}
