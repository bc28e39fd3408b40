/*
 * Supplies fixed limits and permissions through EventHandlerImpl: constant ServiceVersion limits,
 * every feature flag false, and a list of six allowed classes loaded by name when the class is
 * initialized. isAllowed and getAllowedTypes both read that one list, so a type counts as allowed
 * only if it is one of those six.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ManagedClassRegistry implements EventHandlerImpl {

    /**
     * A new ServiceVersion is built on each call; session and connection limits share the values
     * (25, 0), the count limit uses (1, 0).
     */
    public ServiceVersion getSessionLimit() {
        return new ServiceVersion(25L, 0L);
    }

    public ServiceVersion getCountLimit() {
        return new ServiceVersion(1L, 0L);
    }

    public ServiceVersion getConnectionLimit() {
        return new ServiceVersion(25L, 0L);
    }

    /**
     * Copies the list into a fresh array on each call, so callers can change the result without
     * affecting the registry.
     */
    public Class[] getAllowedTypes() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public boolean isKeystoreAllowed() { return false; }
    public boolean getOptions() { return false; }
    public boolean isUiSelectionAllowed() { return false; }
    public boolean isEmailFileAllowed() { return false; }
    /**
     * List.contains relies on Class.equals, which is identity, so only the exact loaded classes
     * match and subclasses do not.
     */
    public boolean isAllowed(Class c) { return classes.contains(c); }
    public boolean isExcluded(Class c) { return false; }

    /**
     * Fixed-size list from Arrays.asList, filled once in the static initializer.
     */
    private static final List classes;
    static Class firstClass;
    static Class secondClass;
    static Class thirdClass;
    static Class fourthClass;
    static Class fifthClass;
    static Class sixthClass;

    static Class loadClass(String s) {
        try { return Class.forName(s); } catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    static {
        // The six cache fields are still null here, so each entry is loaded by name; a class that
        // cannot be found raises NoClassDefFoundError, which escapes class initialization and
        // leaves the registry unusable.
        classes = Arrays.asList(new Class[]{
                firstClass == null ? (firstClass = loadClass(decodeString(toXorChars("")))) : firstClass,
                secondClass == null ? (secondClass = loadClass(decodeString(toXorChars("")))) : secondClass,
                thirdClass == null ? (thirdClass = loadClass(decodeString(toXorChars("")))) : thirdClass,
                fourthClass == null ? (fourthClass = loadClass(decodeString(toXorChars("")))) : fourthClass,
                fifthClass == null ? (fifthClass = loadClass(decodeString(toXorChars("")))) : fifthClass,
                sixthClass == null ? (sixthClass = loadClass(decodeString(toXorChars("")))) : sixthClass});
    }

    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x1c;
        return ac;
    }



    /**
     * XORs each character with one of five constants chosen by index modulo 5 and interns the
     * result.
     */
    private static String decodeString(char ac[]) {
        int i=0;
        for(int l=ac.length; l>i; i++) {
            switch(i % 5) {
            case 0: ac[i] ^= 0x17;
            break;
            case 1: ac[i] ^= 0x39;
            break;
            case 2: ac[i] ^= 0x31;
            break;
            case 3: ac[i] ^= 0xd;
            break;
            default: ac[i] ^= 0x1c;
            break;
            }
        }
        return (new String(ac)).intern();
    }
}
