/*
 * Supplies fixed policy values: three numeric limits built as ServiceVersion pairs, a set of
 * yes/no feature switches, and a whitelist of classes. The whitelist is built once during class
 * initialisation. Each encoded literal is turned into a class name, loaded with Class.forName and
 * kept in a matching static cache field. getAllowedTypes and isAllowed both read that single list,
 * so the whitelist cannot change after the class has loaded. Every other method returns a constant
 * and reads no state.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class DefaultLicensePolicy implements EventHandlerImpl {
    /**
     * Built in textual order during class initialisation, before any method can run. Each entry
     * checks its cache field first; otherwise it decodes the literal, loads the class and stores
     * it. The cache fields have no initialisers, so reaching their declarations later in
     * initialisation does not reset the values stored here. A failed load throws
     * NoClassDefFoundError out of the initialiser, which leaves the whole class unusable.
     * Arrays.asList gives a fixed-size list, so entries cannot be added or removed afterwards.
     */
    private static final List allowedClasses = Arrays.asList(new Class[]{
        DefaultLicensePolicy.cachedClass1 != null ? DefaultLicensePolicy.cachedClass1 : (DefaultLicensePolicy.cachedClass1 = loadClass(decodeString(xorChars(""))))
        ,DefaultLicensePolicy.cachedClass2 != null ? DefaultLicensePolicy.cachedClass2 : (DefaultLicensePolicy.cachedClass2 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass3 != null ? DefaultLicensePolicy.cachedClass3 : (DefaultLicensePolicy.cachedClass3 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass4 != null ? DefaultLicensePolicy.cachedClass4 : (DefaultLicensePolicy.cachedClass4 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass5 != null ? DefaultLicensePolicy.cachedClass5 : (DefaultLicensePolicy.cachedClass5 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass6 != null ? DefaultLicensePolicy.cachedClass6 : (DefaultLicensePolicy.cachedClass6 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass7 != null ? DefaultLicensePolicy.cachedClass7 : (DefaultLicensePolicy.cachedClass7 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass8 != null ? DefaultLicensePolicy.cachedClass8 : (DefaultLicensePolicy.cachedClass8 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass9 != null ? DefaultLicensePolicy.cachedClass9 : (DefaultLicensePolicy.cachedClass9 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass10 != null ? DefaultLicensePolicy.cachedClass10 : (DefaultLicensePolicy.cachedClass10 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass11 != null ? DefaultLicensePolicy.cachedClass11 : (DefaultLicensePolicy.cachedClass11 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass12 != null ? DefaultLicensePolicy.cachedClass12 : (DefaultLicensePolicy.cachedClass12 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass13 != null ? DefaultLicensePolicy.cachedClass13 : (DefaultLicensePolicy.cachedClass13 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass14 != null ? DefaultLicensePolicy.cachedClass14 : (DefaultLicensePolicy.cachedClass14 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass15 != null ? DefaultLicensePolicy.cachedClass15 : (DefaultLicensePolicy.cachedClass15 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass16 != null ? DefaultLicensePolicy.cachedClass16 : (DefaultLicensePolicy.cachedClass16 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass17 != null ? DefaultLicensePolicy.cachedClass17 : (DefaultLicensePolicy.cachedClass17 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass18 != null ? DefaultLicensePolicy.cachedClass18 : (DefaultLicensePolicy.cachedClass18 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass19 != null ? DefaultLicensePolicy.cachedClass19 : (DefaultLicensePolicy.cachedClass19 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass20 != null ? DefaultLicensePolicy.cachedClass20 : (DefaultLicensePolicy.cachedClass20 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass21 != null ? DefaultLicensePolicy.cachedClass21 : (DefaultLicensePolicy.cachedClass21 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass22 != null ? DefaultLicensePolicy.cachedClass22 : (DefaultLicensePolicy.cachedClass22 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass23 != null ? DefaultLicensePolicy.cachedClass23 : (DefaultLicensePolicy.cachedClass23 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass24 != null ? DefaultLicensePolicy.cachedClass24 : (DefaultLicensePolicy.cachedClass24 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass25 != null ? DefaultLicensePolicy.cachedClass25 : (DefaultLicensePolicy.cachedClass25 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass26 != null ? DefaultLicensePolicy.cachedClass26 : (DefaultLicensePolicy.cachedClass26 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass27 != null ? DefaultLicensePolicy.cachedClass27 : (DefaultLicensePolicy.cachedClass27 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass28 != null ? DefaultLicensePolicy.cachedClass28 : (DefaultLicensePolicy.cachedClass28 = loadClass(decodeString(xorChars("")))),
        DefaultLicensePolicy.cachedClass29 != null ? DefaultLicensePolicy.cachedClass29 : (DefaultLicensePolicy.cachedClass29 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass30 != null ? DefaultLicensePolicy.cachedClass30 : (DefaultLicensePolicy.cachedClass30 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass31 != null ? DefaultLicensePolicy.cachedClass31 : (DefaultLicensePolicy.cachedClass31 = loadClass(decodeString(xorChars("")))), DefaultLicensePolicy.cachedClass32 != null ? DefaultLicensePolicy.cachedClass32 : (DefaultLicensePolicy.cachedClass32 = loadClass(decodeString(xorChars("")))) });

    public ServiceVersion getSessionLimit()
    {
        // The session and connection limits are built from the same pair, 250 and 0, and each call
        // returns a new ServiceVersion instance.
        return new ServiceVersion(250L, 0L);
    }

    public ServiceVersion getCountLimit()
    {
        // The count limit is 5 with a second value of 0, far below the 250 used by the other two
        // limits.
        return new ServiceVersion(5L, 0L);
    }

    public ServiceVersion getConnectionLimit()
    {
        return new ServiceVersion(250L, 0L);
    }

    public Class[] getAllowedTypes()
    {
        // toArray fills a freshly sized array on each call, so callers may change the returned
        // array without touching the whitelist; the double cast has no runtime effect.
        return (Class[])(Class[])allowedClasses.toArray(new Class[allowedClasses.size()]);
    }

    /**
     * Only the keystore switch is on; the other feature switches below return false.
     */
    public boolean isKeystoreAllowed()
    {
        return true;
    }

    public boolean getOptions()
    {
        return false;
    }

    public boolean isUiSelectionAllowed()
    {
        return false;
    }

    public boolean isEmailFileAllowed()
    {
        return false;
    }

    public boolean isAllowed(Class type)
    {
        // Class.equals is identity, so a subclass, or a class with the same name from another
        // class loader, is not accepted; every list entry is non-null, so a null argument gives
        // false.
        return allowedClasses.contains(type);
    }

    public boolean isExcluded(Class type)
    {
        // No type is ever reported as excluded, whatever isAllowed returns for it.
        return false;
    }

    /**
     * Caches for the whitelisted classes, written only by the allowedClasses initialiser. They are
     * package-visible and not final, so other code in this package could reassign them, but the
     * list keeps its own references to the loaded Class objects.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;
    static Class cachedClass10;
    static Class cachedClass11;
    static Class cachedClass12;
    static Class cachedClass13;
    static Class cachedClass14;
    static Class cachedClass15;
    static Class cachedClass16;
    static Class cachedClass17;
    static Class cachedClass18;
    static Class cachedClass19;
    static Class cachedClass20;
    static Class cachedClass21;
    static Class cachedClass22;
    static Class cachedClass23;
    static Class cachedClass24;
    static Class cachedClass25;
    static Class cachedClass26;
    static Class cachedClass27;
    static Class cachedClass28;
    static Class cachedClass29;
    static Class cachedClass30;
    static Class cachedClass31;
    static Class cachedClass32;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so that the
     * call can sit inside a field initialiser expression.
     */
    static Class loadClass(String className)
    {
        try
        {
            // The single-argument Class.forName uses this class's loader and also initialises the
            // loaded class.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // The original ClassNotFoundException is kept as the cause, so the missing name stays
            // visible in the stack trace.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * toCharArray returns a fresh copy, so the in-place XOR here and in decodeString never alters
     * the literal itself.
     */
    private static char[] xorChars(String data)
    {
        char[] chars = data.toCharArray();
        // For a one-char string the first char is XORed with 32 here and then with 84 in
        // decodeString, so it ends up as c ^ 32 ^ 84.
        if (chars.length < 2)
        {
            // Strings shorter than two chars get an extra XOR on the first char
            chars[0] ^= 32;
        }
        return chars;
    }

    /**
     * Reverses the encoding with a repeating five-key XOR chosen by position modulo 5: position 7
     * takes the case 2 key, 29, and position 10 wraps back to 84.
     */
    private static String decodeString(char[] xorString)
    {
        char[] chars = xorString;
        for (int i = 0, j = chars.length; i < j; i++)
        {
            int xorChar;
            switch (i % 5)
            {
                case 0:
                    xorChar = 84;
                    break;
                case 1:
                    xorChar = 75;
                    break;
                case 2:
                    xorChar = 29;
                    break;
                case 3:
                    xorChar = 11;
                    break;
                default:
                    xorChar = 32;
            }
            // XOR is its own inverse, so applying the same key sequence again restores the input;
            // the array passed in is overwritten in place.
            chars[i] ^= xorChar;
        }
        // intern returns the pooled instance, so equal decoded names share one String object.
        return new String(chars).intern();
    }
}
