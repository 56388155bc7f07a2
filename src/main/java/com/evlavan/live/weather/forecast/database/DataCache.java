package com.evlavan.live.weather.forecast.database;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide holder for objects keyed by class, int or string. Each map is created by the
 * first push of its kind; until then, get and pop of that kind return null.
 */
public class DataCache {

    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataListMap2;

    private static DataCache instance;

    /**
     * The null check is repeated under the class lock, so only one instance is created.
     */
    public static DataCache getInstance() {
        if (instance == null)
            synchronized (DataCache.class) {
                if (instance == null)
                    instance = new DataCache();
            }
        return instance;
    }

    public Map<String, Object> getDataListMap2() {
        return dataListMap2;
    }

    public <T> void push(T data) {
        if (dataMap == null)
            dataMap = new HashMap<>();
        // Keyed by runtime class, so only one object per class is held. A later push replaces it,
        // and lookups need the exact class, not a supertype.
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
        if (dataListMap == null)
            dataListMap = new HashMap<>();
        dataListMap.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(int key) {
        if (dataListMap == null) return null;
        Object data = dataListMap.get(key);
        dataListMap.remove(key);
        return (T) data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key) {
        return dataListMap == null ? null : (T) dataListMap.get(key);
    }


    public <T> void push(String key, T data) {
        if (dataListMap2 == null)
            dataListMap2 = new HashMap<>();
        dataListMap2.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(String key) {
        if (dataListMap2 == null) return null;
        Object data = dataListMap2.get(key);
        dataListMap2.remove(key);
        return (T) data;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return dataListMap2 == null ? null : (T) dataListMap2.get(key);
    }
}
