/*
 * Supplies fixed settings: a session timeout and an idle timeout built from the same values, a
 * poll interval, several constant flags, and a set of 35 classes resolved by name when the class
 * is initialised. `isTracked` answers membership in that set, and `getTrackedClasses` hands out an
 * array of it. Each name passes through `toChars` and `decode` before `classForName` resolves it.
 * If any name fails to resolve, the resulting `NoClassDefFoundError` aborts class initialisation.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ServiceSettings2 {

    /**
     * Built during static initialisation in listed order. Each element stores its resolved class
     * in the matching static field before the field declarations below are reached.
     * `Arrays.asList` gives a fixed-size list, so the set cannot grow or shrink later.
     */
    private static final List classes = Arrays.asList(new Class[]{
            ServiceSettings2.trackedClass1 == null ? (ServiceSettings2.trackedClass1 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass1,
            ServiceSettings2.trackedClass2 == null ? (ServiceSettings2.trackedClass2 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass2,
            ServiceSettings2.trackedClass3 == null ? (ServiceSettings2.trackedClass3 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass3,
            ServiceSettings2.trackedClass4 == null ? (ServiceSettings2.trackedClass4 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass4,
            ServiceSettings2.trackedClass5 == null ? (ServiceSettings2.trackedClass5 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass5,
            ServiceSettings2.trackedClass6 == null ? (ServiceSettings2.trackedClass6 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass6,
            ServiceSettings2.trackedClass7 == null ? (ServiceSettings2.trackedClass7 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass7,
            ServiceSettings2.trackedClass8 == null ? (ServiceSettings2.trackedClass8 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass8,
            ServiceSettings2.trackedClass9 == null ? (ServiceSettings2.trackedClass9 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass9,
            ServiceSettings2.trackedClass10 == null ? (ServiceSettings2.trackedClass10 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass10,
            ServiceSettings2.trackedClass11 == null ? (ServiceSettings2.trackedClass11 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass11,
            ServiceSettings2.trackedClass12 == null ? (ServiceSettings2.trackedClass12 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass12,
            ServiceSettings2.trackedClass13 == null ? (ServiceSettings2.trackedClass13 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass13,
            ServiceSettings2.trackedClass14 == null ? (ServiceSettings2.trackedClass14 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass14,
            ServiceSettings2.trackedClass15 == null ? (ServiceSettings2.trackedClass15 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass15,
            ServiceSettings2.trackedClass16 == null ? (ServiceSettings2.trackedClass16 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass16,
            ServiceSettings2.trackedClass17 == null ? (ServiceSettings2.trackedClass17 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass17,
            ServiceSettings2.trackedClass18 == null ? (ServiceSettings2.trackedClass18 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass18,
            ServiceSettings2.trackedClass19 == null ? (ServiceSettings2.trackedClass19 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass19,
            ServiceSettings2.trackedClass20 == null ? (ServiceSettings2.trackedClass20 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass20,
            ServiceSettings2.trackedClass21 == null ? (ServiceSettings2.trackedClass21 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass21,
            ServiceSettings2.trackedClass22 == null ? (ServiceSettings2.trackedClass22 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass22,
            ServiceSettings2.trackedClass23 == null ? (ServiceSettings2.trackedClass23 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass23,
            ServiceSettings2.trackedClass24 == null ? (ServiceSettings2.trackedClass24 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass24,
            ServiceSettings2.trackedClass25 == null ? (ServiceSettings2.trackedClass25 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass25,
            ServiceSettings2.trackedClass26 == null ? (ServiceSettings2.trackedClass26 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass26,
            ServiceSettings2.trackedClass27 == null ? (ServiceSettings2.trackedClass27 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass27,
            ServiceSettings2.trackedClass28 == null ? (ServiceSettings2.trackedClass28 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass28,
            ServiceSettings2.trackedClass29 == null ? (ServiceSettings2.trackedClass29 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass29,
            ServiceSettings2.trackedClass30 == null ? (ServiceSettings2.trackedClass30 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass30,
            ServiceSettings2.trackedClass31 == null ? (ServiceSettings2.trackedClass31 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass31,
            ServiceSettings2.trackedClass32 == null ? (ServiceSettings2.trackedClass32 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass32,
            ServiceSettings2.trackedClass33 == null ? (ServiceSettings2.trackedClass33 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass33,
            ServiceSettings2.trackedClass34 == null ? (ServiceSettings2.trackedClass34 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass34,
            ServiceSettings2.trackedClass35 == null ? (ServiceSettings2.trackedClass35 = classForName(decode(toChars("")))) : ServiceSettings2.trackedClass35
    });

    // Classes resolved lazily by name and cached
    static Class trackedClass1;
    /**
     * These fields have no initialisers, so the values stored while `classes` was built are kept
     * rather than reset to null.
     */
    static Class trackedClass2;
    static Class trackedClass3;
    static Class trackedClass4;
    static Class trackedClass5;
    static Class trackedClass6;
    static Class trackedClass7;
    static Class trackedClass8;
    static Class trackedClass9;
    static Class trackedClass10;
    static Class trackedClass11;
    static Class trackedClass12;
    static Class trackedClass13;
    static Class trackedClass14;
    static Class trackedClass15;
    static Class trackedClass16;
    static Class trackedClass17;
    static Class trackedClass18;
    static Class trackedClass19;
    static Class trackedClass20;
    static Class trackedClass21;
    static Class trackedClass22;
    static Class trackedClass23;
    static Class trackedClass24;
    static Class trackedClass25;
    static Class trackedClass26;
    static Class trackedClass27;
    static Class trackedClass28;
    static Class trackedClass29;
    static Class trackedClass30;
    static Class trackedClass31;
    static Class trackedClass32;
    static Class trackedClass33;
    static Class trackedClass34;
    static Class trackedClass35;

    public Capabilities getSessionTimeout() {
        // A new `Capabilities` is created per call, so callers never share one instance. The idle
        // timeout below uses the same pair of values.
        return new Capabilities(250L, 0L);
    }

    public Capabilities getPollInterval() {
        // Uses the same second argument of 0 as the timeouts, with 5 in place of 250.
        return new Capabilities(5L, 0L);
    }

    public Capabilities getIdleTimeout() {
        return new Capabilities(250L, 0L);
    }

    public Class[] getTrackedClasses() {
        // `toArray` copies into a new array sized to the list, so changes to the returned array do
        // not affect the tracked set.
        return ((Class[]) classes.toArray(new Class[classes.size()]));
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isReentrant() {
        return true;
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    public boolean isTracked(Class aClass) {
        // `List.contains` uses `equals`, which for `Class` means the exact same class. A subclass
        // of a tracked class therefore returns false.
        return classes.contains(aClass);
    }

    public boolean isExcluded(Class aClass) {
        // Always false, so no class is ever excluded, whether tracked or not.
        return false;
    }

    /**
     * Same conversion as in the server: a missing class becomes a `NoClassDefFoundError` with the
     * original exception as its cause. Raised during static initialisation, it makes this class
     * fail to load.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // A single-character string gets its character XORed with 0x3d, then XORed again at index
        // 0 with 77 inside `decode`. Longer strings pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key
    private static String decode(char[] chars) {
        // Keys cycle with period five. For example, index 3 and index 8 both use 3, and index 9
        // uses 61 because 9 % 5 is 4 and falls to the default.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded names resolve through one shared `String` instance.
        return new String(chars).intern();
    }
}
