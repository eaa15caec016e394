/*
 * Boots the SDK from an Application and forwards service start requests. init runs at most once
 * per process, guarded by a static flag. It sets up logging, loads UniConfig, registers activity
 * and process lifecycle observers, then has UniServiceProvider load and initialise services, in
 * that order. The activity callback matches created activities against the configured main
 * activity name. It stores the first match in UniConfig, starts Vibration and notifies the
 * provider. Later resumes of that stored activity are forwarded to the provider too.
 */
package com.kw.unisdk.servicebasic.open;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.kw.unisdk.servicebasic.UniServiceProvider;
import com.kw.unisdk.servicebasic.common.IUnityHandler;
import com.kw.unisdk.servicebasic.common.UnityHandler;
import com.kw.unisdk.servicebasic.config.UniConfig;
import com.kw.unisdk.servicebasic.log.UniLog;
import com.kw.unisdk.servicebasic.misc.UniUtility;
import com.kw.unisdk.servicebasic.misc.Vibration;

import org.json.JSONObject;

public class UniServiceApi {

    private static final String TAG = UniServiceApi.class.getCanonicalName();

    /**
     * Set before any setup step, so every later init call returns at once whatever happened during
     * the first.
     */
    private static boolean inited = false;

    /**
     * Entry point; calls after the first are ignored.
     */
    public static void initOnAppCreate(Application application) {
        UniServiceApi.init(application);
    }

    public static void setUnityHandler(IUnityHandler handler) {
        UnityHandler.getInstance().setHandler(handler);
    }

    public static void requestPermission() {
    }

    /**
     * 开启服务
     * @param moduleName 模块名
     * @param config 配置文本
     */
    public static void startService(String moduleName, String config) {
        // Config text that is empty or not a JSON object still reaches the provider, as a null
        // config, rather than stopping the call.
        UniLog.d(TAG, "start service : %s with config : %s", moduleName, config);
        JSONObject configJson = null;
        if (!TextUtils.isEmpty(config)) {
            configJson = UniUtility.convertStringToJsonObj(config);
        }
        UniServiceProvider.getInstance().startService(moduleName, configJson);
    }

    private static void init(Application application) {
        if (inited) {
            return;
        }
        inited = true;

        // 初始化日志
        UniLog.useLogcat();
        UniLog.d(TAG, "init unisdk");

        // 初始化全局存储
        UniConfig.init(application);

        // 日志调动态开关
        UniLog.applyDevMode(UniConfig.isDevMode());
        // Both this check and the applyDevMode call above read UniConfig, so they rely on
        // UniConfig.init having run first.
        if (UniConfig.isDevMode()) {
            UniLog.d(TAG, "setting: %s", UniConfig.getSettingDesc());
        }

        // 监听activity生命周期
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                UniLog.d(TAG, "onActivityCreated : %s", activity.getLocalClassName());
                String mainActivityName = UniConfig.getMainActivityName();
                // Compared with the canonical class name, so the configured name must be fully
                // qualified with its package.
                if (mainActivityName.equals(activity.getClass().getCanonicalName())) {
                    onMainActivityCreate(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Identity comparison with the stored instance, so resumes count only after
                // onMainActivityCreate has stored this activity.
                if (UniConfig.getMainActivity() == activity) {
                    onMainActivityResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                UniLog.d(TAG, "onActivityDestroyed: %s", activity.getLocalClassName());
            }
        });

        // 监听应用生命周期
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Process-level resume, start and stop are only logged; other events fall through
                // unhandled.
                switch (event) {
                    case ON_RESUME:
                        UniLog.d("com.kw.unisdk", "event ON_RESUME");
                        break;
                    case ON_STOP:
                        UniLog.d("com.kw.unisdk", "event ON_STOP");
                        break;
                    case ON_START:
                        UniLog.d("com.kw.unisdk", "event ON_START");
                }
            }
        });

        // Services are loaded before they are initialised; initService runs on what loadService
        // found.
        UniServiceProvider.getInstance().loadService(application);

        UniServiceProvider.getInstance().initService(application);

        UniLog.d("com.kw.unisdk", "UniSdk init success");
    }

    private static void onMainActivityCreate(Activity activity) {
        // A later re-creation of the main activity only replaces the stored instance; the rest
        // runs once.
        if (UniConfig.getMainActivity() != null) {
            // 已经初始化完成
            UniConfig.setMainActivity(activity);
            return;
        }
        // Stored before Vibration.initiate, which reads the main activity from UniConfig to get
        // the vibrator.
        UniConfig.setMainActivity(activity);

        // 初始化触动模块
        Vibration.getInstance().initiate();

        UniServiceProvider.getInstance().onMainActivityCreate();
    }

    private static void onMainActivityResume() {
        UniServiceProvider.getInstance().onMainActivityResume();
    }
}
