/*
 * Static helpers that create empty mutable collections, copy existing ones, and build lists, sets
 * and maps from varargs, arrays, pairs or parallel collections. Each copy method treats a null
 * source as empty and returns a fresh empty collection of the same kind. The map builders all use
 * LinkedHashMap, so entries keep the order given, and a repeated key keeps its first position but
 * takes its last value. The private constructor prevents instances.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings({"unchecked", "unused"})
public class CollectionFactory {

    @SafeVarargs
    public static <T> T[] arrayOf(T... elements) {
        return elements;
    }

    public static <T> List<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> newLinkedList() {
        return new LinkedList<T>();
    }

    @SafeVarargs
    public static <T, U extends T> List<T> linkedListOf(U... elements) {
        List<T> result = newLinkedList();
        Collections.addAll(result, elements);
        return result;
    }

    public static <T> Set<T> newHashSet() {
        return new HashSet<T>();
    }

    public static <T> Set<T> newLinkedHashSet() {
        return new LinkedHashSet<T>();
    }

    @SafeVarargs
    public static <T, U extends T> Set<T> linkedHashSetOf(U... elements) {
        Set<T> result = newLinkedHashSet();
        Collections.addAll(result, elements);
        return result;
    }

    @SafeVarargs
    public static <T, U extends T> Set<T> treeSetOf(U... elements) {
        Set<T> result = new TreeSet<T>();
        Collections.addAll(result, elements);
        return result;
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> newLinkedHashMap() {
        return new LinkedHashMap<K, V>();
    }

    public static <T> List<T> copyArrayList(List<T> collection) {
        // A null source yields a new empty list rather than null.
        return collection != null ? new ArrayList<T>(collection) : CollectionFactory.<T>newArrayList();
    }

    public static <T, U extends T> List<T> copyLinkedList(List<U> collection) {
        return collection != null ? new LinkedList<T>(collection) : CollectionFactory.<T>newLinkedList();
    }

    public static <T> Set<T> copyHashSet(Set<T> collection) {
        return collection != null ? new HashSet<T>(collection) : CollectionFactory.<T>newHashSet();
    }

    public static <T> Set<T> copyLinkedHashSet(Set<T> collection) {
        return collection != null ? new LinkedHashSet<T>(collection) : CollectionFactory.<T>newLinkedHashSet();
    }

    public static <K, V> Map<K, V> copyHashMap(Map<K, V> set) {
        return set != null ? new HashMap<K, V>(set) : CollectionFactory.<K, V>newHashMap();
    }

    public static <K, V> Map<K, V> copyLinkedHashMap(Map<K, V> source) {
        return source != null ? new LinkedHashMap<K, V>(source) : CollectionFactory.<K, V>newLinkedHashMap();
    }

    public static <K, V> Map<K, V> mapFromArrays(K[] keys, V[] values) {
        Map<K, V> result = newLinkedHashMap();
        // The loop runs over keys.length, so values beyond that are ignored, and a shorter values
        // array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], values[i]);
        }
        return result;
    }

    public static <K, V> Map<K, V> zipToMap(Collection<K> keys, Collection<V> values) {
        Map<K, V> result = newLinkedHashMap();
        Iterator<K> kIterator = keys.iterator();
        Iterator<V> vIterator = values.iterator();
        // Stops at the shorter collection: keys [a, b, c] with values [1, 2] give {a=1, b=2}.
        while (kIterator.hasNext()) {
            if (vIterator.hasNext()) {
                result.put(kIterator.next(), vIterator.next());
            } else {
                break;
            }
        }
        return result;
    }

    @SafeVarargs
    public static <K, V> Map<K, V> mapOfEntries(Pair<K, V>... entries) {
        Map<K, V> result = newLinkedHashMap();
        for (Pair<K, V> entry : entries) {
            // first becomes the key and second the value; a later pair with an equal key
            // overwrites the earlier value in place.
            result.put(entry.first, entry.second);
        }
        return result;
    }

    @SafeVarargs
    public static <T> Collection<T> concatCollections(Collection<? extends T>... collections) {
        // The result is a new LinkedList holding the elements of each collection in argument
        // order.
        Collection<T> result = newLinkedList();
        for (Collection<? extends T> collection : collections) {
            result.addAll(collection);
        }
        return result;
    }

    @SafeVarargs
    public static <T, U extends T> Collection<T> concatArrays(U[]... collections) {
        List<T> result = newLinkedList();
        for (U[] collection : collections) {
            Collections.addAll(result, collection);
        }
        return result;
    }

    @SafeVarargs
    public static <T> Collection<T> addAllTo(Collection<T> collection, T... elements) {
        // Fills and returns the caller's own collection, so calls can be chained; duplicate
        // handling follows that collection's type.
        Collections.addAll(collection, elements);
        return collection;
    }
    
    private CollectionFactory() {}

}
