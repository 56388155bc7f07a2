/*
 * Each kind of key has its own map, and a push replaces any earlier value under the same key.
 * Class-keyed entries use the runtime class of the pushed object, so get and pop must pass that
 * exact class, not a supertype. pop removes the entry and get leaves it in place. The casts are
 * unchecked, so a wrong target type shows up as a ClassCastException where the caller assigns the
 * result.
 */
package com.evlavan.live.weather.forecast.database;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide holder for objects keyed by class, int or string. Each map is created by the
 * first push of its kind; until then, get and pop of that kind return null.
 */
public class DataCache {

    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> intKeyMap;
    private Map<String, Object> stringKeyMap;

    private static DataCache instance;

    /**
     * Creates the instance once, under the class lock, on the first call.
     */
    public static DataCache getInstance() {
        if (instance == null)
            synchronized (DataCache.class) {
                if (instance == null)
                    instance = new DataCache();
            }
        return instance;
    }

    /**
     * Returns the live map itself, or null before the first string push. Changes made through it
     * change the cache.
     */
    public Map<String, Object> getStringKeyMap() {
        return stringKeyMap;
    }

    public <T> void push(T data) {
        if (dataMap == null)
            dataMap = new HashMap<>();
        // Pushing null throws a NullPointerException, because getClass() needs an object.
        dataMap.put(data.getClass(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(Class tClass) {
        if (dataMap == null) return null;
        Object data = dataMap.get(tClass);
        dataMap.remove(tClass);
        return (T) data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class tClass) {
        return dataMap == null ? null : (T) dataMap.get(tClass);
    }

    public <T> void push(int key, T data) {
        if (intKeyMap == null)
            intKeyMap = new HashMap<>();
        intKeyMap.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(int key) {
        if (intKeyMap == null) return null;
        Object data = intKeyMap.get(key);
        intKeyMap.remove(key);
        return (T) data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key) {
        return intKeyMap == null ? null : (T) intKeyMap.get(key);
    }


    public <T> void push(String key, T data) {
        if (stringKeyMap == null)
            stringKeyMap = new HashMap<>();
        stringKeyMap.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(String key) {
        if (stringKeyMap == null) return null;
        Object data = stringKeyMap.get(key);
        stringKeyMap.remove(key);
        return (T) data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return stringKeyMap == null ? null : (T) stringKeyMap.get(key);
    }
}
