/*
 * Sets up the SDK bridge when the process starts. The Unity callback handler is registered before
 * the service layer receives the application context.
 */
package com.kw.unisdk.unitywrapper;

import android.app.Application;
import android.util.Log;

import com.kw.unisdk.servicebasic.open.UniServiceApi;

public class UniSdkApplication extends Application {
    @Override
    public void onCreate() {
        Log.d("UniSdkApplication", "onCreate");
        super.onCreate();
        UniSdkWrapper.getInstance().initNotify();
        UniServiceApi.initOnAppCreate(this);
    }
}
