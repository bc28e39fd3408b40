/*
 * Holds a class policy for the management server: one list of thirty-six entries and a second list
 * of two, each entry loaded by name while the class is initialized, plus constant version and flag
 * answers. isAllowedClass and isAllowedSecondaryClass test membership in the two lists, and
 * getClasses hands out a copy of the first. Each entry is also stored in its own static cache
 * field. Names pass through a one-character XOR step and a five-key rotating XOR before
 * Class.forName loads them.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ServiceClassPolicy {

    /**
     * Built during static initialization in textual order, before the cache fields' declarations
     * run. The references must stay qualified with ServiceClassPolicy, because an unqualified read
     * of a field declared later is a compile-time forward-reference error. Every cache field is
     * still null here, so each ternary takes the loading branch. Arrays.asList gives a fixed-size
     * list backed by the array, so entries can be compared but not added or removed. A class that
     * fails to load throws NoClassDefFoundError out of the initializer, and the policy class then
     * cannot be used at all.
     */
    private final static List allowedClasses = Arrays.asList(new Class[]{
            ServiceClassPolicy.cachedClassC == null ? (ServiceClassPolicy.cachedClassC = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassC,
            ServiceClassPolicy.cachedClassD == null ? (ServiceClassPolicy.cachedClassD = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassD,
            ServiceClassPolicy.cachedClassE == null ? (ServiceClassPolicy.cachedClassE = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassE,
            ServiceClassPolicy.cachedClassF == null ? (ServiceClassPolicy.cachedClassF = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassF,
            ServiceClassPolicy.cachedClassG == null ? (ServiceClassPolicy.cachedClassG = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassG,
            ServiceClassPolicy.cachedClassH == null ? (ServiceClassPolicy.cachedClassH = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassH,
            ServiceClassPolicy.cachedClassI == null ? (ServiceClassPolicy.cachedClassI = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassI,
            ServiceClassPolicy.cachedClassJ == null ? (ServiceClassPolicy.cachedClassJ = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassJ,
            ServiceClassPolicy.cachedClassK == null ? (ServiceClassPolicy.cachedClassK = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassK,
            ServiceClassPolicy.cachedClassL == null ? (ServiceClassPolicy.cachedClassL = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassL,
            ServiceClassPolicy.cachedClassM == null ? (ServiceClassPolicy.cachedClassM = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassM,
            ServiceClassPolicy.cachedClassN == null ? (ServiceClassPolicy.cachedClassN = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassN,
            ServiceClassPolicy.cachedClassO == null ? (ServiceClassPolicy.cachedClassO = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassO,
            ServiceClassPolicy.cachedClassP == null ? (ServiceClassPolicy.cachedClassP = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassP,
            ServiceClassPolicy.cachedClassQ == null ? (ServiceClassPolicy.cachedClassQ = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassQ,
            ServiceClassPolicy.cachedClassR == null ? (ServiceClassPolicy.cachedClassR = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassR,
            ServiceClassPolicy.cachedClassS == null ? (ServiceClassPolicy.cachedClassS = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassS,
            ServiceClassPolicy.cachedClassT == null ? (ServiceClassPolicy.cachedClassT = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassT,
            ServiceClassPolicy.cachedClassU == null ? (ServiceClassPolicy.cachedClassU = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassU,
            ServiceClassPolicy.cachedClassV == null ? (ServiceClassPolicy.cachedClassV = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassV,
            ServiceClassPolicy.cachedClassW == null ? (ServiceClassPolicy.cachedClassW = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassW,
            ServiceClassPolicy.cachedClassX == null ? (ServiceClassPolicy.cachedClassX = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassX,
            ServiceClassPolicy.cachedClassY == null ? (ServiceClassPolicy.cachedClassY = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassY,
            ServiceClassPolicy.cachedClassZ == null ? (ServiceClassPolicy.cachedClassZ = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassZ,
            ServiceClassPolicy.cachedClassA == null ? (ServiceClassPolicy.cachedClassA = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassA,
            ServiceClassPolicy.cachedClassB == null ? (ServiceClassPolicy.cachedClassB = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassB,
            ServiceClassPolicy.cachedClassCapC == null ? (ServiceClassPolicy.cachedClassCapC = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapC,
            ServiceClassPolicy.cachedClassCapD == null ? (ServiceClassPolicy.cachedClassCapD = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapD,
            ServiceClassPolicy.cachedClassCapE == null ? (ServiceClassPolicy.cachedClassCapE = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapE,
            ServiceClassPolicy.cachedClassCapF == null ? (ServiceClassPolicy.cachedClassCapF = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapF,
            ServiceClassPolicy.cachedClassCapG == null ? (ServiceClassPolicy.cachedClassCapG = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapG,
            ServiceClassPolicy.cachedClassCapH == null ? (ServiceClassPolicy.cachedClassCapH = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapH,
            ServiceClassPolicy.cachedClassCapI == null ? (ServiceClassPolicy.cachedClassCapI = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapI,
            ServiceClassPolicy.cachedClassCapJ == null ? (ServiceClassPolicy.cachedClassCapJ = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapJ,
            ServiceClassPolicy.cachedClassCapK == null ? (ServiceClassPolicy.cachedClassCapK = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapK,
            ServiceClassPolicy.cachedClassCapL == null ? (ServiceClassPolicy.cachedClassCapL = loadClass(xorDecode(toXorChars(""))))
                    : ServiceClassPolicy.cachedClassCapL
    });
    /**
     * Separate list for the two classes that isAllowedSecondaryClass accepts. It is built after
     * allowedClasses, so a load failure in the first list stops initialization before this one is
     * reached.
     */
    private final static List secondaryClasses = Arrays.asList(
            new Class[]{
                    ServiceClassPolicy.cachedClassCapM == null
                            ? (ServiceClassPolicy.cachedClassCapM = loadClass(xorDecode(toXorChars(""))))
                            : ServiceClassPolicy.cachedClassCapM,
                    ServiceClassPolicy.cachedClassCapN == null
                            ? (ServiceClassPolicy.cachedClassCapN = loadClass(xorDecode(toXorChars(""))))
                            : ServiceClassPolicy.cachedClassCapN});

    /**
     * These fields have no initializers, so running their declarations after the lists are built
     * leaves the loaded values in place. Giving them = null would clear them again, although the
     * lists would keep their own references.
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
    static Class cachedClassA;
    static Class cachedClassB;
    static Class cachedClassCapC;
    static Class cachedClassCapD;
    static Class cachedClassCapE;
    static Class cachedClassCapF;
    static Class cachedClassCapG;
    static Class cachedClassCapH;
    static Class cachedClassCapI;
    static Class cachedClassCapJ;
    static Class cachedClassCapK;
    static Class cachedClassCapL;
    static Class cachedClassCapM;
    static Class cachedClassCapN;

    /**
     * Each version call builds a new Capabilities; the default equals the minimum, (1, 0), and the
     * maximum is (2, 0).
     */
    public Capabilities getMaxVersion() {
        return new Capabilities(2L, 0L);
    }

    public Capabilities getMinVersion() {
        return new Capabilities(1L, 0L);
    }

    public Capabilities getDefaultVersion() {
        return new Capabilities(1L, 0L);
    }

    /**
     * Returns a fresh array on each call, sized from the list, so changes to it never reach
     * allowedClasses.
     */
    public Class[] getClasses() {
        return (Class[]) (Class[]) allowedClasses.toArray(new Class[allowedClasses.size()]);
    }

    /**
     * These four flags return true unconditionally and read no state.
     */
    public boolean isAutoRegistered() {
        return true;
    }

    public boolean isLenient() {
        return true;
    }

    public boolean isStrict() {
        return true;
    }

    public boolean isValidating() {
        return true;
    }

    /**
     * contains relies on Class.equals, which is identity, so only the exact classes listed match.
     * A subclass, or a same-named class from another loader, does not.
     */
    public boolean isAllowedClass(Class aClass) {
        return allowedClasses.contains(aClass);
    }

    /**
     * Same exact-class test, but against the two-entry secondary list only; a class in
     * allowedClasses is not accepted here unless it is also listed there.
     */
    public boolean isAllowedSecondaryClass(Class aClass) {
        return secondaryClasses.contains(aClass);
    }

    /**
     * Resolves a name with Class.forName, which also initializes the class it finds. A
     * ClassNotFoundException is rewrapped as NoClassDefFoundError carrying the original as its
     * cause and rethrown unchecked.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * A single-character input is XORed with one fixed value before the rotating decode; inputs of
     * any other length are returned untouched as their char array.
     */
    private static char[] toXorChars(String s) {
        char[] encodedChars;
        if ((encodedChars = s.toCharArray()).length == 1) {
            encodedChars[0] = (char) ('\u002b' ^ encodedChars[0]);
        }
        return encodedChars;
    }

    // XOR-decodes the characters with a five-value rotating key.
    private static String xorDecode(char[] encodedChars) {

        // chars is the same array as encodedChars, so the loop decodes in place and the returned
        // String is built from the overwritten input.
        char[] chars = encodedChars;

        for (int i = 0, int_len = chars.length; i < int_len; i++) {
            char encodedChar = encodedChars[i];
            int key;
            // The key depends on position: index 0 uses 3, index 6 gives 6 % 5 = 1 and key 27, and
            // index 9 gives 4 and falls to the default 43.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 43;
                    break;
            }
            // Because i never reaches chars.length, i % chars.length is simply i.
            encodedChars[i % chars.length] = (char) (encodedChar ^ key);
        }
        // Interning makes equal decoded names share one String instance.
        return new String(encodedChars).intern();
    }

    /**
     * The unchecked cast to T is erased, so the throwable is thrown as it is, while callers,
     * inferring RuntimeException, need no throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
