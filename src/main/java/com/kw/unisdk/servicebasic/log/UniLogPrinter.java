/*
 * Turns each level call into one formatted string and sends it to the registered adapters in the
 * order they were added. The public methods only choose the android.util.Log priority. The private
 * log overloads format the text, attach any throwable's stack trace, and then ask each adapter
 * whether it accepts that priority.
 */
package com.kw.unisdk.servicebasic.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志打印
 *
 */
public class UniLogPrinter {

    /**
     * Duplicates are allowed; an adapter added twice receives each message twice.
     */
    private final List<UniLogAdapter> logAdapters = new ArrayList<>();


    /**
     * Add a log adapter
     */
    public void addAdapter(UniLogAdapter adapter) {
        logAdapters.add(adapter);
    }


    public void clearAdapters() {
        logAdapters.clear();
    }

    public void d(String tag, Object object) {
        String message = UniLogUtils.toString(object);
        log(Log.DEBUG, tag, null, message);
    }

    public void d(String tag, String message, Object... args) {
        log(Log.DEBUG, tag, null, message, args);
    }


    public void e(String tag, String message, Object... args) {
        log(Log.ERROR, tag, null, message, args);
    }

    public void e(String tag, Throwable throwable, String message, Object... args) {
        log(Log.ERROR, tag, throwable, message, args);
    }

    public void w(String tag, String message, Object... args) {
        log(Log.WARN, tag, null, message, args);
    }

    public void i(String tag, String message, Object... args) {
        log(Log.INFO, tag, null, message, args);
    }

    public void v(String tag, String message, Object... args) {
        log(Log.VERBOSE, tag, null, message, args);
    }

    public void wtf(String tag, String message, Object... args) {
        log(Log.ASSERT, tag, null, message, args);
    }


    /**
     * Formats the message and logs it using all the registered adapters.
     */
    private void log(int priority, String tag, Throwable throwable, String message, Object... args) {

        // Formatting happens before any adapter is asked, so it runs even when every adapter
        // rejects the priority.
        message = createMessage(message, args);

        log(priority, tag, throwable, message);
    }

    private void log(int priority, String tag, Throwable throwable, String message) {
        // Example: e(tag, ex, "load %s", "a") ends up as "load a:" followed by the stack trace. A
        // null message becomes the stack trace alone, and with no throwable a null message becomes
        // the empty string.
        if (throwable != null && message != null) {
            message += ":" + Log.getStackTraceString(throwable);
        }
        if (throwable != null && message == null) {
            message = Log.getStackTraceString(throwable);
        }
        if (message == null) {
            message = "";
        }

        for (UniLogAdapter adapter : logAdapters) {
            if (adapter.isLoggable(priority)) {
                adapter.log(priority, tag, message);
            }
        }

    }

    private String createMessage(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);

    }
}
