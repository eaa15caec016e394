/*
 * Singleton that routes SDK callbacks to Unity. initNotify installs a handler with the service
 * API, and each handle call is forwarded through callUnityFunction to
 * UnityPlayer.UnitySendMessage.
 */
package com.kw.unisdk.unitywrapper;

import com.kw.unisdk.servicebasic.common.IUnityHandler;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.open.UniServiceApi;
import com.unity3d.player.UnityPlayer;

public class UniSdkWrapper {
    private static final String TAG = UniSdkWrapper.class.getName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static UniSdkWrapper instance = new UniSdkWrapper();

    public static UniSdkWrapper getInstance() {
        return instance;
    }

    /**
     * 回调unity
     */
    private void callUnityFunction(String objName, String funName, String result) {
        // A callback with a null or empty target object is logged as an error and dropped.
        if (objName == null || objName.isEmpty()) {
            UniLog.e(TAG, "callUnityFunction with no objName");
            return;
        }

        // A null result is sent to Unity as an empty string.
        if (result == null) {
            result = "";
        }
        UniLog.d(TAG, String.format("callUnityFunction : %s %s %s ", objName, funName, result));
        UnityPlayer.UnitySendMessage(objName, funName, result);
    }

    /**
     * 添加通知sdk 回调unity 方法
     */
    public void initNotify() {
        UniServiceApi.setUnityHandler(new IUnityHandler() {
            @Override
            public void handle(String gameObject, String functionName, String result) {
                callUnityFunction(gameObject, functionName, result);
            }
        });
    }


}
