/*
 * Builds hash-based sets and maps from arrays of elements or of pairs.
 */
package com.elrorio.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collections built from arrays.
 */
public class CollectionUtils {

    public static <T> Set<T> asSet(T[] elements) {
        return new HashSet<T>(Arrays.asList(elements));
    }

    public static <K, V> Map<K, V> asMap(Pair<K, V>[] pairs) {
        Map<K, V> map = new HashMap<K, V>();
        for (Pair<K, V> pair : pairs) {
            // A later pair whose key is already present replaces the earlier value.
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
