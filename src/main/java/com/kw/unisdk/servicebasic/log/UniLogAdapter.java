package com.kw.unisdk.servicebasic.log;

/**
 * 日志
 */
public interface UniLogAdapter {

    /**
     * The printer calls this before each log call; return false to drop the message for that
     * priority (2 VERBOSE to 7 ASSERT).
     */
    boolean isLoggable(int priority);

    /**
     * Log a message with the given logging `priority`
     */
    void log(int priority, String tag, String message);
}
