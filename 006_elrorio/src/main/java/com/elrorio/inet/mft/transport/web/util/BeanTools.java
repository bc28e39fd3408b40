/*
 * Reads a bean property from an object by reflection, by calling a public no-argument getter.
 * getPropertyValue asks getMethod for the getter and invokes it on the target. getMethod builds
 * the getter name from a prefix and the capitalised property name, and stores each resolved Method
 * in a static cache shared by all callers. Lookups that fail throw and leave nothing in the cache.
 */
package com.elrorio.inet.mft.transport.web.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BeanTools {
    /**
     * Maps a two-element list of class and property name to a Method. List equality compares
     * elements, so separately built keys with equal contents find the same entry.
     */
    private static Map cache;
    private static final String getterPrefix;
    private BeanTools() {
        super();
    }

    static {
        // Decoded once at class load, before any lookup builds a method name.
        getterPrefix = BeanTools.xorDecode(BeanTools.prepareKey(""));
        BeanTools.cache = new HashMap();
    }

    public static Object getPropertyValue(String propertyName, Object target) throws Exception {
        Method method = BeanTools.getMethod(propertyName, target.getClass());
        // A public method declared on a non-public class cannot be invoked by reflection unless
        // access checks are switched off first.
        if(!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }

        return method.invoke(target, ((Object[])null));
    }

    private static Method getMethod(String propertyName, Class targetClazz) throws Exception {
        // Getters are cached per class and property name.
        Object key = Arrays.asList(targetClazz, propertyName);
        // A miss leads to a Class.getMethod lookup, whose result is then cached.
        Method m = ((Method)BeanTools.cache.get(key));
        if(m == null) {
            StringBuffer methodName = new StringBuffer(BeanTools.getterPrefix);
            // An empty property name throws StringIndexOutOfBoundsException here. For "name", the
            // prefix is followed by "Name".
            methodName.append(Character.toUpperCase(propertyName.charAt(0)));
            methodName.append(propertyName.substring(1));
            // Finds only public methods, inherited ones included. Throws NoSuchMethodException
            // when no match exists.
            m = targetClazz.getMethod(methodName.toString(), ((Class[])null));
            BeanTools.cache.put(key, m);
        }

        return m;
    }

    // Prepares an encoded constant; single-character values get an extra XOR.
    private static char[] prepareKey(String encoded) {
        char[] chars = encoded.toCharArray();
        if(chars.length == 1) {
            int first = chars[0];
            first ^= 35;
            chars[0] = ((char)first);
        }

        return chars;
    }

    // Decodes a prepared constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        int i;
        // Works in place on the array it is given. Index 7 takes the case-2 key, because 7 % 5 is
        // 2.
        for(i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0: {
                    key = 8;
                    break;
                }
                case 1: {
                    key = 42;
                    break;
                }
                case 2: {
                    key = 70;
                    break;
                }
                case 3: {
                    key = 102;
                    break;
                }
                default: {
                    key = 35;
                }
            }

            chars[i] = ((char)(c ^ key));
        }

        return new String(chars).intern();
    }
}
