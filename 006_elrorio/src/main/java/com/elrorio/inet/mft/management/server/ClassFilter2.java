/*
 * Maps classes to a fixed policy: three fixed ServiceVersion limits, four yes/no flags, an allowed
 * list of 33 classes and a secondary list of two. Both lists are built once, when the class
 * initializes. Each class name goes through toXorChars, then decodeString, then loadClass, and the
 * loaded Class is kept in one of the cachedType fields. After that, getAllowedTypes, isAllowed and
 * isExcluded only read these lists, so no state changes after initialization.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

/**
 * Each list element uses the cached field if it is set; otherwise it loads the class and stores
 * it, so every name is resolved once. Arrays.asList gives fixed-size lists. If any class cannot be
 * loaded, the error escapes the static initializer and the class fails to initialize.
 */
public class ClassFilter2 implements EventHandlerImpl { private static final List allowedClasses = Arrays.asList(new Class[]{ClassFilter2.cachedTypeC == null ? (cachedTypeC = loadClass(decodeString(toXorChars(""))))
: ClassFilter2.cachedTypeC, ClassFilter2.cachedTypeD == null ? (cachedTypeD = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeD, ClassFilter2.cachedTypeE == null ? (cachedTypeE = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeE, ClassFilter2.cachedTypeF == null ? (cachedTypeF = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeF, ClassFilter2.cachedTypeG == null ? (cachedTypeG = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeG, ClassFilter2.cachedTypeH == null ? (cachedTypeH = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeH, ClassFilter2.cachedTypeI == null ? (cachedTypeI = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeI, ClassFilter2.cachedTypeJ == null ? (cachedTypeJ = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeJ, ClassFilter2.cachedTypeK == null ? (cachedTypeK = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeK, ClassFilter2.cachedTypeL == null ? (cachedTypeL = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeL, ClassFilter2.cachedTypeM == null ? (cachedTypeM = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeM, ClassFilter2.cachedTypeN == null ? (cachedTypeN = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeN, ClassFilter2.cachedTypeO == null ? (cachedTypeO = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeO, ClassFilter2.cachedTypeP == null ? (cachedTypeP = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeP, ClassFilter2.cachedTypeQ == null ? (cachedTypeQ = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeQ, ClassFilter2.cachedTypeR == null ? (cachedTypeR = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeR, ClassFilter2.cachedTypeS == null ? (cachedTypeS = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeS, ClassFilter2.cachedTypeT == null ? (cachedTypeT = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeT, ClassFilter2.cachedTypeU == null ? (cachedTypeU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeU, ClassFilter2.cachedTypeV == null ? (cachedTypeV = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeV, ClassFilter2.cachedTypeW == null ? (cachedTypeW = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeW, ClassFilter2.cachedTypeX == null ? (cachedTypeX = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeX, ClassFilter2.cachedTypeY == null ? (cachedTypeY = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeY, ClassFilter2.cachedTypeZ == null ? (cachedTypeZ = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeZ, ClassFilter2.cachedTypeAU == null ? (cachedTypeAU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeAU, ClassFilter2.cachedTypeBU == null ? (cachedTypeBU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeBU, ClassFilter2.cachedTypeCU == null ? (cachedTypeCU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeCU, ClassFilter2.cachedTypeDU == null ? (cachedTypeDU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeDU, ClassFilter2.cachedTypeEU == null ? (cachedTypeEU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeEU, ClassFilter2.cachedTypeFU == null ? (cachedTypeFU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeFU, ClassFilter2.cachedTypeGU == null ? (cachedTypeGU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeGU, ClassFilter2.cachedTypeHU == null ? (cachedTypeHU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeHU, ClassFilter2.cachedTypeIU == null ? (cachedTypeIU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeIU}); private static final List secondaryClasses = Arrays.asList(new Class[]{ClassFilter2.cachedTypeJU == null ? (cachedTypeJU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeJU, ClassFilter2.cachedTypeKU == null ? (cachedTypeKU = loadClass(decodeString(toXorChars("") )))
: ClassFilter2.cachedTypeKU}); static Class cachedTypeC; static Class cachedTypeD; static Class cachedTypeE; static Class cachedTypeF; static Class cachedTypeG; static Class cachedTypeH; static Class cachedTypeI; static Class cachedTypeJ; static Class cachedTypeK; static Class cachedTypeL; static Class cachedTypeM; static Class cachedTypeN; static Class cachedTypeO; static Class cachedTypeP; static Class cachedTypeQ; static Class cachedTypeR; static Class cachedTypeS; static Class cachedTypeT; static Class cachedTypeU; static Class cachedTypeV; static Class cachedTypeW; static Class cachedTypeX; static Class cachedTypeY; static Class cachedTypeZ; static Class cachedTypeAU; static Class cachedTypeBU; static Class cachedTypeCU; static Class cachedTypeDU; static Class cachedTypeEU; static Class cachedTypeFU; static Class cachedTypeGU; static Class cachedTypeHU; static Class cachedTypeIU; static Class cachedTypeJU; static Class cachedTypeKU;

/**
 * The three limit methods build a new ServiceVersion on each call: (2, 0) for sessions and (1, 0)
 * for count and connection.
 */
@Override
    public ServiceVersion getSessionLimit() {
        return new ServiceVersion(2L, 0L);
    }

    @Override
    public ServiceVersion getCountLimit() {
        return new ServiceVersion(1L, 0L);
    }

    @Override
    public ServiceVersion getConnectionLimit() {
        return new ServiceVersion(1L, 0L);
    }

    /**
     * The list has a fixed size, so the array is always the right length. toArray copies the
     * elements into a new array, so callers who change the array do not change allowedClasses.
     */
    @Override
    public Class[] getAllowedTypes() {
        return (Class[]) allowedClasses.toArray(new Class[allowedClasses.size()]);
    }

    /**
     * This flag and the three below it always return true, whatever the state.
     */
    @Override
    public boolean isKeystoreAllowed() {
        return true;
    }

    @Override
    public boolean getOptions() {
        return true;
    }

    @Override
    public boolean isUiSelectionAllowed() {
        return true;
    }

    @Override
    public boolean isEmailFileAllowed() {
        return true;
    }

    /**
     * Return true if <tt>Class</tt> is allowed
     * @param clazz checked class object.
     * @return true if supplied <tt>Class</tt> <i>clazz</i> is allowed
     */
    public boolean isAllowed(Class clazz) {
        // contains uses Class.equals, which is identity, and checks the 33 entries one by one.
        // Class.forName never returns null, so no entry is null and a null argument gives false.
        return allowedClasses.contains(clazz);
    }

    /**
     * Return true if <i>clazz</i> is in the list of secondary classes
     * @param clazz clazz to check
     * @return true if <i>clazz</i> is in the list of secondary classes, otherwise false.
     */
    public boolean isExcluded(Class clazz) {
        // The secondary list is separate from allowedClasses, and isAllowed never looks at it.
        return secondaryClasses.contains(clazz);
    }

    /**
     * Resolves a fully qualified class name with the caller's class loader and initializes the
     * class if needed.
     */
    static Class loadClass(String param0) {
        try
        {
            return Class.forName(param0);
        }
        catch (ClassNotFoundException param1)
        {
            // The checked ClassNotFoundException becomes a NoClassDefFoundError, so static field
            // initializers can call this without a try block. The original exception stays
            // attached as the cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(param1);
        }
        catch (Throwable var3)
        {
            // Other failures are thrown again unchanged. rethrow lets the compiler accept this
            // without declaring a checked exception.
            throw rethrow(var3);
        }
    }

    private static char[] toXorChars(String param0) {
        char[] toReturn = param0.toCharArray();
        // Only a one-character input is changed, by XOR with 24. Any other length comes back
        // exactly as toCharArray gave it.
        if (toReturn.length != 1) {
            return toReturn;
        } else {
            toReturn[0] ^= 24;
            return toReturn;
        }
    }

    private static String decodeString(char[] param0) {
        char[] toReturn = param0;

        int length;
        for(int x = 0; x < (length = toReturn.length); ++x) {
            // The key cycles with the index modulo 5: 76, 112, 18, 88, 24. For example, index 7
            // gives 7 % 5 = 2, so that char is XORed with 18. The array is changed in place.
            toReturn[x] = (char)(toReturn[x] ^ (x % 5 != 0 ? (x % 5 != 1 ? (x % 5 != 2 ? (x % 5 != 3 ? 24 : 88) : 18) : 112) : 76));
        }

        // intern returns the shared canonical String for equal contents.
        return (new String(toReturn)).intern();
    }

    /**
     * T is erased, so the cast is never checked and any Throwable, checked or not, propagates as
     * it is. The RuntimeException return type lets callers write throw rethrow(x), so the compiler
     * sees that the branch ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable param0) throws T {
        throw (T) param0;
    }
}
