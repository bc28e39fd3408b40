/*
 * Answers fixed capability questions (version limits, allowed types and feature flags) and tests
 * whether a given class belongs to an allowed or an excluded set. While the static list
 * initializers run, each class-name string goes through toXorChars and xorToString and is then
 * loaded by loadClass, with the result kept in a static cache field that the ternary reuses if it
 * is already set. The loaded classes form two fixed lists, classes and extraClasses, which
 * getAllowedTypes, isAllowed and isExcluded consult; the other methods return constants.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

/*
 *  Registry of classes along with their version range
 */
public class ServiceClassRegistry implements EventHandlerImpl {

    /**
     * Static cache slots filled while the list initializers run; each holds the class loaded for
     * one entry of classes or, for cachedClassICap, of extraClasses.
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
    static Class cachedClassCap;
    static Class cachedClassDCap;
    static Class cachedClassECap;
    static Class cachedClassFCap;
    static Class cachedClassGCap;
    static Class cachedClassHCap;
    static Class cachedClassICap;


	/**
	 * Holds 32 entries in a fixed-size list from Arrays.asList, so add and remove throw
	 * UnsupportedOperationException. A failed load here throws NoClassDefFoundError out of
	 * loadClass and aborts initialization of the whole class.
	 */
	private static final List classes = Arrays.asList(new Class[] {
            cachedClassC == null ? (cachedClassC = loadClass(xorToString(toXorChars("")))) : cachedClassC,
            cachedClassD == null ? (cachedClassD = loadClass(xorToString(toXorChars("")))) : cachedClassD,
            cachedClassE == null ? (cachedClassE = loadClass(xorToString(toXorChars("")))) : cachedClassE,
            cachedClassF == null ? (cachedClassF = loadClass(xorToString(toXorChars("")))) : cachedClassF,
            cachedClassG == null ? (cachedClassG = loadClass(xorToString(toXorChars("")))) : cachedClassG,
            cachedClassH == null ? (cachedClassH = loadClass(xorToString(toXorChars("")))) : cachedClassH,
            cachedClassI == null ? (cachedClassI = loadClass(xorToString(toXorChars("")))) : cachedClassI,
            cachedClassJ == null ? (cachedClassJ = loadClass(xorToString(toXorChars("")))) : cachedClassJ,
            cachedClassK == null ? (cachedClassK = loadClass(xorToString(toXorChars("")))) : cachedClassK,
            cachedClassL == null ? (cachedClassL = loadClass(xorToString(toXorChars("")))) : cachedClassL,
            cachedClassM == null ? (cachedClassM = loadClass(xorToString(toXorChars("")))) : cachedClassM,
            cachedClassN == null ? (cachedClassN = loadClass(xorToString(toXorChars("")))) : cachedClassN,
            cachedClassO == null ? (cachedClassO = loadClass(xorToString(toXorChars("")))) : cachedClassO,
            cachedClassP == null ? (cachedClassP = loadClass(xorToString(toXorChars("")))) : cachedClassP,
            cachedClassQ == null ? (cachedClassQ = loadClass(xorToString(toXorChars("")))) : cachedClassQ,
            cachedClassR == null ? (cachedClassR = loadClass(xorToString(toXorChars("")))) : cachedClassR,
            cachedClassS == null ? (cachedClassS = loadClass(xorToString(toXorChars("")))) : cachedClassS,
            cachedClassT == null ? (cachedClassT = loadClass(xorToString(toXorChars("")))) : cachedClassT,
            cachedClassU == null ? (cachedClassU = loadClass(xorToString(toXorChars("")))) : cachedClassU,
            cachedClassV == null ? (cachedClassV = loadClass(xorToString(toXorChars("")))) : cachedClassV,
            cachedClassW == null ? (cachedClassW = loadClass(xorToString(toXorChars("")))) : cachedClassW,
            cachedClassX == null ? (cachedClassX = loadClass(xorToString(toXorChars("")))) : cachedClassX,
            cachedClassY == null ? (cachedClassY = loadClass(xorToString(toXorChars("")))) : cachedClassY,
            cachedClassZ == null ? (cachedClassZ = loadClass(xorToString(toXorChars("")))) : cachedClassZ,
            cachedClassA == null ? (cachedClassA = loadClass(xorToString(toXorChars("")))) : cachedClassA,
            cachedClassB == null ? (cachedClassB = loadClass(xorToString(toXorChars("")))) : cachedClassB,
            cachedClassCap == null ? (cachedClassCap = loadClass(xorToString(toXorChars("")))) : cachedClassCap,
            cachedClassDCap == null ? (cachedClassDCap = loadClass(xorToString(toXorChars("")))) : cachedClassDCap,
            cachedClassECap == null ? (cachedClassECap = loadClass(xorToString(toXorChars("")))) : cachedClassECap,
            cachedClassFCap == null ? (cachedClassFCap = loadClass(xorToString(toXorChars("")))) : cachedClassFCap,
            cachedClassGCap == null ? (cachedClassGCap = loadClass(xorToString(toXorChars("")))) : cachedClassGCap,
            cachedClassHCap == null ? (cachedClassHCap = loadClass(xorToString(toXorChars("")))) : cachedClassHCap
    });

    /**
     * One-entry list checked only by isExcluded; nothing here keeps it disjoint from classes, so a
     * type could be both allowed and excluded.
     */
    private static final List extraClasses = Arrays.asList(new Class[] {
            cachedClassICap == null ? (cachedClassICap = loadClass(xorToString(toXorChars("")))) : cachedClassICap
    });

    /**
     * Each call builds a new ServiceVersion, so callers never share one instance across calls.
     */
    public ServiceVersion getSessionLimit() {
		return new ServiceVersion(2L, 0L);
	}

	public ServiceVersion getCountLimit() {
		return new ServiceVersion(1L, 0L);
	}

	public ServiceVersion getConnectionLimit() {
		return new ServiceVersion(1L, 0L);
	}

	public Class[] getAllowedTypes() {
		// Copies the list into a new array on every call, so a caller changing the array does not
		// alter the registry.
		return (Class[])classes.toArray(new Class[classes.size()]);
	}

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
	 * List.contains compares with Class.equals, which is identity, so a same-named class from
	 * another class loader does not match; null yields false because no entry is null.
	 */
	public boolean isAllowed(Class type) {
		return classes.contains(type);
	}

	public boolean isExcluded(Class type) {
		return extraClasses.contains(type);
	}

    /**
     * Class.forName resolves the name with the caller's class loader and initializes the class. A
     * missing class becomes an unchecked NoClassDefFoundError carrying the ClassNotFoundException
     * as its cause, so the static initializers can call this without a try block.
     */
    static Class loadClass(String s) {
         Class loaded;
        try {
            loaded = Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }


        return loaded;
    }


    // Flips the first character of a single-character value before decoding
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Values of any other length pass through unchanged; the array returned is the one
        // toCharArray made, which xorToString then overwrites in place.
        if (chars.length == 1) {
            chars[0] ^= '"';
        }

        return chars;
    }

    // Decodes the characters in place with a repeating five-value XOR key
    private static String xorToString(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;

        // The key cycles by position through 90, 84, 100, 127 and 34, then repeats; for example,
        // index 7 gives 7 % 5 = 2 and so key 100. Running the same pass twice restores the input,
        // since XOR with a fixed key undoes itself.
        for(int index = 0; index < length; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            int key;
            switch(index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 34;
            }

            target[position] = (char)(current ^ key);
        }

        // Interning returns the pooled canonical instance, so equal decoded names share one String
        // object.
        return (new String(buffer)).intern();
    }


}
