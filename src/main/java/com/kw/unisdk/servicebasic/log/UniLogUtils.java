/*
 * Builds log text for any value, with null and arrays of any element type handled specially.
 */
package com.kw.unisdk.servicebasic.log;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Text of any object for the log: "null" for null, an array by its elements.
 */
public final class UniLogUtils {

    public static String toString(Object object) {
        if (object == null) {
            return "null";
        }
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        // Covers arrays of references, and nested arrays inside them are printed by their elements
        // too.
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        // A primitive array is read by reflection, so int[]{1, 2} prints as "[1, 2]" and an empty
        // one prints as "[]".
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < Array.getLength(object); i++) {
            builder.append(i == 0 ? "" : ", ").append(Array.get(object, i));
        }
        return builder.append(']').toString();
    }
}
