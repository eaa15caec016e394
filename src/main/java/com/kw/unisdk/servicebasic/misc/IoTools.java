/*
 * Closes any Closeable without letting an IOException or a null argument reach the caller;
 * unchecked exceptions thrown by close still propagate.
 */
package com.kw.unisdk.servicebasic.misc;

import java.io.Closeable;
import java.io.IOException;

public class IoTools {

    /**
     * Closes quietly: null is allowed, and a failure to close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
