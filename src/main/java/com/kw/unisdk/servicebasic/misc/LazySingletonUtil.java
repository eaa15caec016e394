/*
 * Keeps one instance per class in a shared static map, built on first request through the class's
 * no-argument constructor. A failed construction is cached as null, so later calls for that class
 * return null without retrying.
 */
package com.kw.unisdk.servicebasic.misc;

import java.util.HashMap;

/**
 * 可用于单例模式 透明指定泛型
 */
public class LazySingletonUtil {

    public static HashMap<Class, Object> instances = new HashMap<>();

    public static <T> T getInstanceSafe(Class<T> tClass) {
        Object obj = null;
        // One lock guards the shared map, so calls for any classes build at most one instance per
        // class through this method.
        synchronized (instances) {
            if (instances.containsKey(tClass)) {
                obj = instances.get(tClass);
            } else {
                try {
                    // Any exception, whether from a missing constructor or one thrown inside it,
                    // lands in the catch below.
                    obj = tClass.getDeclaredConstructor().newInstance();
                    instances.put(tClass, obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    instances.put(tClass, null);
                }
            }
        }

        return tClass.cast(obj);
    }

    /**
     * Same lookup and caching as getInstanceSafe, but without taking the lock on instances.
     */
    public static <T> T getInstance(Class<T> tClass) {
        Object obj = null;
        if (instances.containsKey(tClass)) {
            obj = instances.get(tClass);
        } else {
            try {
                obj = tClass.getDeclaredConstructor().newInstance();
                instances.put(tClass, obj);
            } catch (Exception e) {
                e.printStackTrace();
                instances.put(tClass, null);
            }
        }

        return tClass.cast(obj);
    }
}
