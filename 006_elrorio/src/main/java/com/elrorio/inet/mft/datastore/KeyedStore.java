package com.elrorio.inet.mft.datastore;

/** The file data store's in-memory table of accounts (by login) or groups (by name). */
public interface KeyedStore {

    Object get(String key);

    Object put(String key, Object value);

    Object remove(String key);

    int size();

    /** The values, ordered by key. */
    Object[] toArray();
}
