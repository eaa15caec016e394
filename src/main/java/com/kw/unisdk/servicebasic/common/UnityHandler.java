/*
 * Singleton front for sending messages to Unity: every overload reduces to handle(object, method,
 * string) and forwards to the handler installed with setHandler. JSONObject and Map parameters are
 * serialized to JSON text, and a null one is sent as an empty string. The handleToBasic overloads
 * target the UniSdkBasic object.
 */
package com.kw.unisdk.servicebasic.common;

import java.util.Map;

import org.json.JSONObject;

public class UnityHandler implements IUnityHandler {
    private static UnityHandler instance = new UnityHandler();
    private static final String BASIC_SDK_OBJ_NAME = "UniSdkBasic";
    private IUnityHandler handler;
    public UnityHandler() {
    }

    public static UnityHandler getInstance() {
        return instance;
    }

    public boolean isAvailable(){
        return handler != null;
    }

    public void setHandler(IUnityHandler handler) {
        this.handler = handler;
    }

    public void handle(String object, String method,String param) {
        // Without a handler, for example before setHandler is called, the message is dropped, not
        // queued.
        if (handler != null){
            handler.handle(object,method,param);
        }
    }

    public void handle(String object, String method) {
        handle(object,method,"");
    }

    public void handle(String object, String method,JSONObject param) {
        if (param == null ){
            handle(object,method);
            return;
        }
        handle(object,method,param.toString());
    }
    public void handle(String object, String method, Map param) {
        if (param == null ){
            handle(object,method);
            return;
        }
        // A map such as {a=1} is sent as the text {"a":1}.
        handle(object,method,new JSONObject(param).toString());
    }

    public void handleToBasic(String method) {
        handle(BASIC_SDK_OBJ_NAME,method,"");
    }

    public void handleToBasic(String method, String param) {
        handle(BASIC_SDK_OBJ_NAME,method,param);
    }

    public void handleToBasic(String method, JSONObject param) {
        handle(BASIC_SDK_OBJ_NAME,method,param);
    }
    public void handleToBasic(String method, Map param) {
        handle(BASIC_SDK_OBJ_NAME,method,param);
    }
}
