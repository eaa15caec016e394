/*
 * Receives a method name and string parameter for a named target object.
 */
package com.kw.unisdk.servicebasic.common;

public interface IUnityHandler {
    void handle(String object, String method,String param);
}
