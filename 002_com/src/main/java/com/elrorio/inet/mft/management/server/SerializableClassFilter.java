/*
 * Holds a fixed set of allowed classes, resolved by name while this class initializes, and answers
 * membership queries against it. classList holds 36 classes and secondaryClassList holds one more.
 * Each entry is looked up through loadClass and stored in its own static cache field, which the
 * list then uses. The limit getters return new Capabilities objects built from Integer.MAX_VALUE
 * and 0, and the four flag getters report true. If any name fails to resolve, initialization of
 * this class fails and the class cannot be used.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class SerializableClassFilter {

    /**
     * Each ternary tests its cache field first. Because this initializer runs once per class load,
     * the fields are still null here, so each name is resolved once. The array order is the order
     * getAllowedClasses later returns.
     */
    private static final List classList = Arrays.asList(new Class[]{SerializableClassFilter.cachedClassC == null ? (SerializableClassFilter.cachedClassC = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassC, SerializableClassFilter.cachedClassD == null ? (SerializableClassFilter.cachedClassD = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassD, SerializableClassFilter.cachedClassE == null ? (SerializableClassFilter.cachedClassE = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassE, SerializableClassFilter.cachedClassF == null ? (SerializableClassFilter.cachedClassF = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassF, SerializableClassFilter.cachedClassG == null ? (SerializableClassFilter.cachedClassG = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassG, SerializableClassFilter.cachedClassH == null ? (SerializableClassFilter.cachedClassH = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassH, SerializableClassFilter.cachedClassI == null ? (SerializableClassFilter.cachedClassI = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassI, SerializableClassFilter.cachedClassJ == null ? (SerializableClassFilter.cachedClassJ = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassJ, SerializableClassFilter.cachedClassK == null ? (SerializableClassFilter.cachedClassK = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassK, SerializableClassFilter.cachedClassL == null ? (SerializableClassFilter.cachedClassL = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassL, SerializableClassFilter.cachedClassM == null ? (SerializableClassFilter.cachedClassM = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassM, SerializableClassFilter.cachedClassN == null ? (SerializableClassFilter.cachedClassN = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassN, SerializableClassFilter.cachedClassO == null ? (SerializableClassFilter.cachedClassO = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassO, SerializableClassFilter.cachedClassP == null ? (SerializableClassFilter.cachedClassP = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassP, SerializableClassFilter.cachedClassQ == null ? (SerializableClassFilter.cachedClassQ = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassQ, SerializableClassFilter.cachedClassR == null ? (SerializableClassFilter.cachedClassR = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassR, SerializableClassFilter.cachedClassS == null ? (SerializableClassFilter.cachedClassS = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassS, SerializableClassFilter.cachedClassT == null ? (SerializableClassFilter.cachedClassT = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassT, SerializableClassFilter.cachedClassU == null ? (SerializableClassFilter.cachedClassU = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassU, SerializableClassFilter.cachedClassV == null ? (SerializableClassFilter.cachedClassV = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassV, SerializableClassFilter.cachedClassW == null ? (SerializableClassFilter.cachedClassW = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassW, SerializableClassFilter.cachedClassX == null ? (SerializableClassFilter.cachedClassX = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassX, SerializableClassFilter.cachedClassY == null ? (SerializableClassFilter.cachedClassY = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassY, SerializableClassFilter.cachedClassZ == null ? (SerializableClassFilter.cachedClassZ = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassZ, SerializableClassFilter.cachedClassUpperA == null ? (SerializableClassFilter.cachedClassUpperA = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperA, SerializableClassFilter.cachedClassUpperB == null ? (SerializableClassFilter.cachedClassUpperB = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperB, SerializableClassFilter.cachedClassUpperC == null ? (SerializableClassFilter.cachedClassUpperC = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperC, SerializableClassFilter.cachedClassUpperD == null ? (SerializableClassFilter.cachedClassUpperD = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperD, SerializableClassFilter.cachedClassUpperE == null ? (SerializableClassFilter.cachedClassUpperE = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperE, SerializableClassFilter.cachedClassUpperF == null ? (SerializableClassFilter.cachedClassUpperF = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperF, SerializableClassFilter.cachedClassUpperG == null ? (SerializableClassFilter.cachedClassUpperG = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperG, SerializableClassFilter.cachedClassUpperH == null ? (SerializableClassFilter.cachedClassUpperH = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperH, SerializableClassFilter.cachedClassUpperI == null ? (SerializableClassFilter.cachedClassUpperI = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperI, SerializableClassFilter.cachedClassUpperJ == null ? (SerializableClassFilter.cachedClassUpperJ = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperJ, SerializableClassFilter.cachedClassUpperK == null ? (SerializableClassFilter.cachedClassUpperK = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperK, SerializableClassFilter.cachedClassUpperL == null ? (SerializableClassFilter.cachedClassUpperL = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperL});

    /**
     * Kept apart from classList, so its class answers only isSecondaryAllowed and is not returned
     * by getAllowedClasses.
     */
    private static final List secondaryClassList = Arrays.asList(new Class[]{(SerializableClassFilter.cachedClassUpperM == null ? (SerializableClassFilter.cachedClassUpperM = loadClass(decodeChars(encodeChars("")))) : SerializableClassFilter.cachedClassUpperM)});
    /**
     * These package-visible fields have no initializers. The values assigned while the lists above
     * are built are therefore not reset later in static initialization.
     */
    static Class cachedClassC;
    static Class cachedClassD;
    static Class cachedClassE;
    static Class cachedClassF;
    static Class cachedClassG;
    static Class cachedClassH;
    static Class cachedClassI;
    static Class cachedClassJ;
    static Class cachedClassK;
    static Class cachedClassL;
    static Class cachedClassM;
    static Class cachedClassN;
    static Class cachedClassO;
    static Class cachedClassP;
    static Class cachedClassQ;
    static Class cachedClassR;
    static Class cachedClassS;
    static Class cachedClassT;
    static Class cachedClassU;
    static Class cachedClassV;
    static Class cachedClassW;
    static Class cachedClassX;
    static Class cachedClassY;
    static Class cachedClassZ;
    static Class cachedClassUpperA;
    static Class cachedClassUpperB;
    static Class cachedClassUpperC;
    static Class cachedClassUpperD;
    static Class cachedClassUpperE;
    static Class cachedClassUpperF;
    static Class cachedClassUpperG;
    static Class cachedClassUpperH;
    static Class cachedClassUpperI;
    static Class cachedClassUpperJ;
    static Class cachedClassUpperK;
    static Class cachedClassUpperL;
    static Class cachedClassUpperM;

    /**
     * Each call builds a new Capabilities from 2147483647 and 0, so callers should compare values,
     * not identity.
     */
    public Capabilities getSizeLimit() {
        return new Capabilities(2147483647L, 0L);
    }

    /**
     * Uses the same two values as getSizeLimit.
     */
    public Capabilities getRateLimit() {
        return new Capabilities(2147483647L, 0L);
    }

    /**
     * Uses the same two values as the other two limit getters.
     */
    public Capabilities getCountLimit() {
        return new Capabilities(2147483647L, 0L);
    }

    public Class[] getAllowedClasses() {
        // Builds a new array on each call, so a caller can change it without affecting classList.
        // classList is fixed-size because Arrays.asList backs it with an array.
        return (Class[]) (Class[]) classList.toArray(new Class[classList.size()]);
    }

    public boolean isReadable() {
        // The four flag methods are constant and depend on no instance state.
        return true;
    }

    public boolean isWritable() {
        return true;
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isRetryable() {
        return true;
    }

    public boolean isAllowed(Class clazz) {
        // List.contains uses Class.equals, which is identity. A class with the same name loaded by
        // a different class loader is therefore not allowed, and null gives false.
        return classList.contains(clazz);
    }

    public boolean isSecondaryAllowed(Class clazz) {
        // Checks only the one-entry secondary list, so a class that appears only in classList
        // returns false here.
        return secondaryClassList.contains(clazz);
    }

    static Class loadClass(String className) {
        try {
            try {
                // Class.forName also initializes the named class, so its static setup runs as part
                // of building the lists above.
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // A missing class becomes a NoClassDefFoundError with the ClassNotFoundException
                // as cause. Being an Error, it leaves this class's static initialization
                // unchanged, and later uses of the class then fail with NoClassDefFoundError.
                throw (new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable undeclared) {
            // Any other Throwable, such as a linkage error from the named class, is passed back
            // out through rethrow without wrapping.
            throw rethrow(undeclared);
        }
    }

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is flipped with this constant; other lengths pass through
        // untouched before decodeChars rewrites the array in place.
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }

        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decodeChars(char[] cs) {
        int length = cs.length;

        for (int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 49;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }

        return (new String(cs)).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The declared RuntimeException return type lets callers write throw rethrow(...) without
        // declaring a checked exception.
        throw (T) throwable;
    }
}
