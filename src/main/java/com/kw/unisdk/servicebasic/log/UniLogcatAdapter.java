/*
 * Sends messages to logcat, keeping only those whose priority is at least the shared static
 * logPriority threshold.
 */
package com.kw.unisdk.servicebasic.log;

import android.util.Log;

/**
 * logcat控制台
 */
public class UniLogcatAdapter implements UniLogAdapter {

    static public int logPriority;

    @Override
    public boolean isLoggable(int priority) {
        return priority >= logPriority;
    }

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
