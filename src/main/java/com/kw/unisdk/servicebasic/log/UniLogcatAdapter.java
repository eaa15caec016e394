package com.kw.unisdk.servicebasic.log;

import android.util.Log;

/**
 * logcat控制台
 */
public class UniLogcatAdapter implements UniLogAdapter {

    /**
     * Shared by all instances; 0 until UniLog.applyDevMode sets it.
     */
    static public int logPriority;

    @Override
    public boolean isLoggable(int priority1) {
        // Inclusive: a WARN threshold passes 5, 6 and 7.
        return priority1 >= logPriority;
    }

    @Override
    public void log(int priority1, String tag, String message) {
        Log.println(priority1, tag, message);
    }
}
