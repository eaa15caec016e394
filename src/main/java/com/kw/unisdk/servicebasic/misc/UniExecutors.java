/*
 * Shared executors obtained through getInstance, which goes through
 * LazySingletonUtil.getInstanceSafe so a single instance is reused. Background work runs on a
 * fixed pool of three threads. Main-thread work is posted to a Handler on the main looper.
 */
package com.kw.unisdk.servicebasic.misc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 执行器
 */
public class UniExecutors {


    private Executor bgExecutor = Executors.newFixedThreadPool(3);

    private MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();


    public static UniExecutors getInstance() {
        return LazySingletonUtil.getInstanceSafe(UniExecutors.class);
    }

    public MainThreadExecutor getMainThreadExecutor() {
        return mainThreadExecutor;
    }


    public void bgExecute(Runnable command) {
        bgExecutor.execute(command);
    }

    public void mainThreadExecute(Runnable command) {
        mainThreadExecutor.execute(command);
    }

    public void mainThreadExecute(Runnable command, long time) {
        mainThreadExecutor.execute(command, time);
    }

    public class MainThreadExecutor implements Executor {
        /**
         * Tasks posted here run on the main thread in post order; the delayed overload takes its
         * delay in milliseconds.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }

        public void execute(Runnable command, long time) {
            handler.postDelayed(command, time);
        }
    }
}
