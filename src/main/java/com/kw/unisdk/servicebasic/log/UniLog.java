/*
 * Static front end for logging: every call forwards to one shared UniLogPrinter, which formats the
 * message and hands it to each registered adapter. Adapters are added with addLogAdapter or
 * useLogcat and are all removed at once with clearLogAdapters. applyDevMode sets the threshold
 * that logcat adapters filter on.
 */
package com.kw.unisdk.servicebasic.log;

/**
 * 封装Logger 形成日志输出
 */
public final class UniLog {


    /**
     * Each level value equals the matching android.util.Log constant, which is the priority the
     * printer passes on.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    private static UniLogPrinter printer = new UniLogPrinter();


    /**
     * 添加第三方日志
     */
    public static void addLogAdapter(UniLogAdapter adapter) {
        printer.addAdapter(adapter);
    }

    /**
     * 清除旧的
     */
    public static void clearLogAdapters() {
        printer.clearAdapters();
    }

    public static void useLogcat() {
        // Each call adds a new adapter, so calling this twice prints every line to logcat twice.
        addLogAdapter(new UniLogcatAdapter());
    }

    /**
     * Writes a static field that all UniLogcatAdapter instances share; until this is called that
     * field is 0, so every level passes.
     */
    public static void applyDevMode(boolean isDevMode) {
        if (isDevMode) {
            UniLogcatAdapter.logPriority = VERBOSE;
        } else {
            UniLogcatAdapter.logPriority = WARN;
        }
    }

    /**
     * 调试
     */
    public static void d(String tag, String message, Object... args) {
        printer.d(tag, message, args);
    }


    /**
     * 调试
     */
    public static void d(String tag, String message) {
        // The null varargs array makes the printer skip String.format, so a '%' in message is
        // printed as is.
        printer.d(tag, message, null);
    }

    public static void d(String tag, Object object) {
        printer.d(tag, object);
    }

    /**
     * 错误
     */
    public static void e(String tag, String message, Object... args) {
        printer.e(tag, message, args);
    }

    public static void e(String tag, Throwable throwable, String message, Object... args) {
        printer.e(tag, throwable, message, args);
    }

    public static void i(String tag, String message, Object... args) {
        printer.i(tag, message, args);
    }

    public static void v(String tag, String message, Object... args) {
        printer.v(tag, message, args);
    }

    public static void w(String tag, String message, Object... args) {
        printer.w(tag, message, args);
    }

    public static void wtf(String tag, String message, Object... args) {
        printer.wtf(tag, message, args);
    }


}
