/*
 * Converts between JSON text, org.json objects, Java collections, primitive arrays and Android
 * Bundles. Every method except convertBundleToMap returns null for null input. Parse failures
 * print a stack trace and return null, or whatever was built so far, so callers never see a
 * checked exception. convertJsonToMap and convertJsonToList call each other to turn nested objects
 * and arrays into nested maps and lists. convertJsonToBundle and convertBundleToMap each recurse
 * into themselves for nested objects and Bundles. No state is shared between calls.
 */
package com.kw.unisdk.servicebasic.misc;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniUtility {

    /**
     * Returns null for null or empty text and for text that is not a JSON object, such as "[1,2]"
     * or "abc", after printing the stack trace.
     */
    public static JSONObject convertStringToJsonObj(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String convertJsonObjToString(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // Pretty-prints with four spaces of indentation per nesting level, so the result spans
            // several lines rather than one compact line.
            return json.toString(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray convertStringToJsonArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            return new JSONArray(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Nested JSONArray and JSONObject values become List and HashMap through convertJsonToList and
     * this method, so {"a":[1,{"b":2}]} becomes a -> [1, {b -> 2}]. Leaf values such as Integer,
     * String and Boolean are stored exactly as get returns them.
     */
    public static HashMap<String, Object> convertJsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }

        HashMap<String, Object> map = new HashMap<>();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                Object value = json.get(key);
                if (value == null)
                    continue;

                if (value instanceof JSONArray) {
                    value = convertJsonToList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = convertJsonToMap((JSONObject) value);
                }
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Flattens every value with toString, so a number 3 becomes "3" and nested objects or arrays
     * become their compact JSON text instead of being converted.
     */
    public static Map<String, String> convertJsonToValueStrMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                Object value = json.get(key);
                if (value == null)
                    continue;

                map.put(key, value.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Nested arrays and objects are converted recursively. Because the try wraps the whole loop, a
     * JSONException returns the list built so far, cut short at the failing index.
     */
    public static List<Object> convertJsonToList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                if (value instanceof JSONArray) {
                    value = convertJsonToList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = convertJsonToMap((JSONObject) value);
                }
                list.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only String, Integer, Double and Boolean are handled; for any other class nothing is added
     * and an empty list comes back. Entries that cannot be coerced take the opt defaults: "" for
     * String, 0 for Integer, NaN for Double and false for Boolean.
     */
    public static <T> List<T> convertJsonToGenericList(JSONArray jsonArray, Class<T> classType) {
        if (jsonArray == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (classType == String.class) {
                list.add(classType.cast(jsonArray.optString(i)));
            } else if (classType == Integer.class) {
                list.add(classType.cast(jsonArray.optInt(i)));
            } else if (classType == Double.class) {
                list.add(classType.cast(jsonArray.optDouble(i)));
            } else if (classType == Boolean.class) {
                list.add(classType.cast(jsonArray.optBoolean(i)));
            }
        }
        return list;
    }

    /**
     * Element i is coerced with optLong, so missing or non-numeric entries become 0; for example
     * [100, "x", 200] yields {100, 0, 200}.
     */
    public static long[] convertJsonToLongArray(JSONArray json) {
        if (json == null) {
            return null;
        }
        long[] array = new long[json.length()];
        for (int i = 0; i < json.length(); i++) {
            array[i] = json.optLong(i);
        }
        return array;
    }

    /**
     * Works like the long version but uses optInt, so a fractional number such as 1.9 is truncated
     * to 1.
     */
    public static int[] convertJsonToIntArray(JSONArray json) {
        if (json == null) {
            return null;
        }
        int[] array = new int[json.length()];
        for (int i=0; i<json.length(); i++) {
            array[i] = json.optInt(i);
        }
        return array;
    }

    /**
     * Each value is stored by the put method matching its runtime class, and a nested JSONObject
     * becomes a nested Bundle. Empty keys and null values are skipped.
     */
    public static Bundle convertJsonToBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = json.opt(key);
            if (value == null) {
                continue;
            }
            String type = value.getClass().getSimpleName();
            switch (type) {
                case "Boolean":
                    bundle.putBoolean(key, (Boolean) value);
                    break;
                case "Integer":
                    bundle.putInt(key, (Integer) value);
                    break;
                case "Long":
                    bundle.putLong(key, (Long) value);
                    break;
                case "Double":
                    bundle.putDouble(key, (Double) value);
                    break;
                case "Float":
                    bundle.putFloat(key, (Float) value);
                    break;
                case "String":
                    bundle.putString(key, (String) value);
                    break;
                case "JSONObject":
                    bundle.putBundle(key, convertJsonToBundle((JSONObject) value));
                    break;
                // Any other type, for example a JSONArray, is stored as the string of its class's
                // simple name ("JSONArray"), not as its contents.
                default:
                    bundle.putString(key, value.getClass().getSimpleName());
            }
        }
        return bundle;
    }

    /**
     * Android中的Bundle转换为Map
     */
    public static Map<String, Object> convertBundleToMap(Bundle bundle) {
        // Returns an empty map, not null, when bundle is null. Nested Bundles become nested maps,
        // and Collections and Parcelable arrays become ArrayLists whose Bundle items are converted
        // too. All other values are copied as they are.
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                if (object == null) {
                    continue;
                }
                if (object instanceof Bundle) {
                    map.put(key, convertBundleToMap((Bundle) object));
                }
                else {
                    boolean isCollection = object instanceof Collection;
                    boolean isParcelableArray = object instanceof Parcelable[];
                    if (isCollection || isParcelableArray) {
                        ArrayList array = new ArrayList<>();
                        // Wrapping a Parcelable array with Arrays.asList lets both kinds go
                        // through one loop. A Bundle[] counts as a Parcelable[], so its items are
                        // converted to maps here.
                        Collection<?> collection = isCollection ? (Collection<?>) object : Arrays.asList((Parcelable[]) object);
                        for (Object item : collection) {
                            if (item instanceof Bundle) {
                                array.add(convertBundleToMap((Bundle) item));
                            }
                            else {
                                array.add(item);
                            }
                        }
                        map.put(key, array);
                    }
                    else {
                        map.put(key, object);
                    }
                }
            }
        }
        return map;
    }

}
