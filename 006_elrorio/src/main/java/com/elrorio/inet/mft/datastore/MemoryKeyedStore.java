/*
 * In-memory map from string keys to values, backed by a TreeMap.
 */
package com.elrorio.inet.mft.datastore;

import java.util.Map;
import java.util.TreeMap;

/** KeyedStore held in a sorted map. */
public class MemoryKeyedStore implements KeyedStore {

    /**
     * TreeMap keeps keys in natural String order, which gives toArray its key order; a null key
     * throws NullPointerException.
     */
    private final Map entries = new TreeMap();

    public Object get(String key) {
        return entries.get(key);
    }

    public Object put(String key, Object value) {
        return entries.put(key, value);
    }

    public Object remove(String key) {
        return entries.remove(key);
    }

    public int size() {
        return entries.size();
    }

    public Object[] toArray() {
        return entries.values().toArray();
    }
}
