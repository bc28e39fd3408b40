/*
 * Holds a fixed policy answered by constant values: three ServiceVersion limits, several boolean
 * switches and a list of 32 allowed classes. The classes are loaded by name during class
 * initialization, each cached in one of the static fields. The same list serves both
 * getAllowedTypes and isAllowed. Nothing is kept per instance, so every instance answers
 * identically.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ServiceTypeRegistry implements EventHandlerImpl {

    /**
     * Built once when the class is initialized. A single class that cannot be found makes
     * initialization fail with NoClassDefFoundError, and the registry cannot be used at all.
     * Arrays.asList gives a fixed-size list, so entries cannot be added or removed at run time,
     * and its order is the order getAllowedTypes returns.
     */
    private static final List supportedClasses = Arrays.asList(new Class[] {
        ServiceTypeRegistry.cachedClassB == null ? (ServiceTypeRegistry.cachedClassB = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassB,
        ServiceTypeRegistry.cachedClassC == null ? (ServiceTypeRegistry.cachedClassC = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassC,
        ServiceTypeRegistry.cachedClassD == null ? (ServiceTypeRegistry.cachedClassD = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassD,
        ServiceTypeRegistry.cachedClassE == null ? (ServiceTypeRegistry.cachedClassE = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassE,
        ServiceTypeRegistry.cachedClassF == null ? (ServiceTypeRegistry.cachedClassF = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassF,
        ServiceTypeRegistry.cachedClassG == null ? (ServiceTypeRegistry.cachedClassG = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassG,
        ServiceTypeRegistry.cachedClassH == null ? (ServiceTypeRegistry.cachedClassH = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassH,
        ServiceTypeRegistry.cachedClassI == null ? (ServiceTypeRegistry.cachedClassI = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassI,
        ServiceTypeRegistry.cachedClassJ == null ? (ServiceTypeRegistry.cachedClassJ = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassJ,
        ServiceTypeRegistry.cachedClassK == null ? (ServiceTypeRegistry.cachedClassK = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassK,
        ServiceTypeRegistry.cachedClassL == null ? (ServiceTypeRegistry.cachedClassL = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassL,
        ServiceTypeRegistry.cachedClassM == null ? (ServiceTypeRegistry.cachedClassM = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassM,
        ServiceTypeRegistry.cachedClassN == null ? (ServiceTypeRegistry.cachedClassN = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassN,
        ServiceTypeRegistry.cachedClassO == null ? (ServiceTypeRegistry.cachedClassO = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassO,
        ServiceTypeRegistry.cachedClassP == null ? (ServiceTypeRegistry.cachedClassP = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassP,
        ServiceTypeRegistry.cachedClassQ == null ? (ServiceTypeRegistry.cachedClassQ = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassQ,
        ServiceTypeRegistry.cachedClassR == null ? (ServiceTypeRegistry.cachedClassR = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassR,
        ServiceTypeRegistry.cachedClassS == null ? (ServiceTypeRegistry.cachedClassS = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassS,
        ServiceTypeRegistry.cachedClassT == null ? (ServiceTypeRegistry.cachedClassT = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassT,
        ServiceTypeRegistry.cachedClassU == null ? (ServiceTypeRegistry.cachedClassU = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassU,
        ServiceTypeRegistry.cachedClassV == null ? (ServiceTypeRegistry.cachedClassV = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassV,
        ServiceTypeRegistry.cachedClassW == null ? (ServiceTypeRegistry.cachedClassW = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassW,
        ServiceTypeRegistry.cachedClassX == null ? (ServiceTypeRegistry.cachedClassX = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassX,
        ServiceTypeRegistry.cachedClassY == null ? (ServiceTypeRegistry.cachedClassY = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassY,
        ServiceTypeRegistry.cachedClassZ == null ? (ServiceTypeRegistry.cachedClassZ = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassZ,
        ServiceTypeRegistry.cachedClassA == null ? (ServiceTypeRegistry.cachedClassA = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassA,
        ServiceTypeRegistry.cachedClassUpperB == null ? (ServiceTypeRegistry.cachedClassUpperB = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassUpperB,
        ServiceTypeRegistry.cachedClassUpperC == null ? (ServiceTypeRegistry.cachedClassUpperC = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassUpperC,
        ServiceTypeRegistry.cachedClassUpperD == null ? (ServiceTypeRegistry.cachedClassUpperD = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassUpperD,
        ServiceTypeRegistry.cachedClassUpperE == null ? (ServiceTypeRegistry.cachedClassUpperE = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassUpperE,
        ServiceTypeRegistry.cachedClassUpperF == null ? (ServiceTypeRegistry.cachedClassUpperF = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassUpperF,
        ServiceTypeRegistry.cachedClassUpperG == null ? (ServiceTypeRegistry.cachedClassUpperG = loadClass(decodeString(encodeString("")))) : ServiceTypeRegistry.cachedClassUpperG,
    });
    /**
     * These fields are declared after the list but have no initializers, so the values stored
     * while building the list survive. Adding an initializer such as null would run afterwards, in
     * textual order, and wipe them.
     */
    static Class cachedClassB;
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
    static Class cachedClassA;
    static Class cachedClassUpperB;
    static Class cachedClassUpperC;
    static Class cachedClassUpperD;
    static Class cachedClassUpperE;
    static Class cachedClassUpperF;
    static Class cachedClassUpperG;

    /**
     * 0x7fffffffL equals Integer.MAX_VALUE as a long; getConnectionLimit returns the same pair.
     */
    public ServiceVersion getSessionLimit() {
        return new ServiceVersion(0x7fffffffL, 0L);
    }

    /**
     * A fresh ServiceVersion is built on every call, so callers never share an instance.
     */
    public ServiceVersion getCountLimit() {
        return new ServiceVersion(25L, 0L);
    }

    public ServiceVersion getConnectionLimit() {
        return new ServiceVersion(0x7fffffffL, 0L);
    }

    /**
     * The array is allocated at the list's exact size, so toArray fills and returns it. Each call
     * yields a new array, and changing it leaves the list untouched.
     */
    public Class[] getAllowedTypes() {
        return (Class[]) supportedClasses.toArray(new Class[supportedClasses.size()]);
    }

    /**
     * isKeystoreAllowed, getOptions, isUiSelectionAllowed and isEmailFileAllowed return constants,
     * and only isKeystoreAllowed returns true.
     */
    public boolean isKeystoreAllowed() {
        return true;
    }

    public boolean getOptions() {
        return false;
    }

    public boolean isUiSelectionAllowed() {
        return false;
    }

    public boolean isEmailFileAllowed() {
        return false;
    }

    /**
     * contains scans the 32 entries with equals, which for Class is identity. A subclass of an
     * allowed class is therefore not allowed, and null gives false because the list holds no null.
     */
    public boolean isAllowed(Class cls) {
        return supportedClasses.contains(cls);
    }

    /**
     * Always false, so nothing is excluded whatever isAllowed says.
     */
    public boolean isExcluded(Class cls) {
        return false;
    }

    /**
     * Used by the list initializer. A ClassNotFoundException is rethrown as NoClassDefFoundError,
     * with the original exception as its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    private static char[] encodeString(String str) {
      char[] chars = str.toCharArray();
      // Only one-character inputs are changed here. decodeString then applies 0x54 at position 0,
      // so that character ends up XORed with 0x23.
      if(chars.length == 1)
        chars[0] ^= 0x77;
      return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String decodeString(char[] chars) {
      int i = chars.length;
      for(int j = 0; i > j; j++) {
        char c = chars[j];
        // Position j uses key j % 5, so positions 0, 5 and 10 share 0x54 and position 6 uses 0x6a.
        // The array passed in is overwritten.
        switch(j % 5) {
        case 0:
          c ^= 0x54;
          break;

        case 1:
          c ^= 0x6a;
          break;

        case 2:
          c ^= 0x5f;
          break;

        case 3:
          c ^= 0x15;
          break;

        default:
          c ^= 0x77;
          break;
        }
        chars[j] = c;
      }
      // Interning makes equal results share one String instance.
      return (new String(chars)).intern();
    }
}
