/*
 * Key names looked up in the settings file: top-level entries, plus androidClass inside each
 * service entry.
 */
package com.kw.unisdk.servicebasic.config;

public class UniConfigId {
    public static final String ID_MAIN_ACTIVITY = "main_activity";
    public static final String ID_DEV_MODE = "devMode";
    public static final String ID_SERVICES = "services";
    public static final String ID_SERVICE_ANDROID_CLASS = "androidClass";
    public static final String ID_PERMISSIONS = "permissions";


}
