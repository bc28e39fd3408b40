/*
 * Pairs a HashMap for lookup with an ArrayList that records key order, so toKeyArray returns keys
 * in insertion order or in an order set by reorderKeys. put adds a key to the list only the first
 * time it is seen, remove drops it from both, and clear empties both; size, values and lookups
 * consult the map alone. Nothing is synchronized.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderedStringMap {
    
    private final Map map;
    private final List keys;

    public OrderedStringMap() {
        super();
        map = new HashMap();
        keys = new ArrayList();
    }
    
    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
        keys.clear();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    /**
     * A new array is built on each call, in insertion order unless reorderKeys replaced the list.
     */
    public String[] toKeyArray() {
        return (String[]) keys.toArray(new String[keys.size()]);
    }
    
    /**
     * Every given key must already be in the map, or the Assert rejects it before the list is
     * touched. The list is then replaced wholesale, so keys left out vanish from toKeyArray but
     * stay in the map, and a key repeated in ordered appears twice. For example, with keys a, b
     * and c and ordered {c, a}, toKeyArray gives {c, a} while size stays 3.
     */
    public void reorderKeys(String[] ordered) {
        
        for(int i = 0; i < ordered.length; i++) {
            Assert.isTrue(map.containsKey(ordered[i]), decoded);
        }
        
        keys.clear();
        keys.addAll(Arrays.asList(ordered));
        
    }

    public Collection values() {
        return map.values();
    }

    public Object get(String key) {
        return map.get(key);
    }

    /**
     * Null keys and values are rejected. Putting an existing key again replaces its value but
     * keeps its position, and the previous value is returned. keys.contains is a linear scan, so
     * each put costs time in proportion to the key count.
     */
    public Object put(String key, Object value) {
        
        Assert.notNull(key);
        Assert.notNull(value);
        
        if (!keys.contains(key)) {
            keys.add(key);
        }
        
        return map.put(key, value);

    }

    /**
     * List removal uses equals and drops only the first match.
     */
    public Object remove(String key) {
        keys.remove(key);
        return map.remove(key);
    }

    private static final String decoded = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 15;
        }
        return chars;
    }

    private static String decodeString(char[] c) {
        for(int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char) (c[i] ^ 67); break;
                case 1: c[i] = (char) (c[i] ^ 27); break;
                case 2: c[i] = (char) (c[i] ^ 73); break;
                case 3: c[i] = (char) (c[i] ^ 110); break;
                default: c[i] = (char) (c[i] ^ 15); break;
            }
        }
        return new String(c).intern();
    }
}
