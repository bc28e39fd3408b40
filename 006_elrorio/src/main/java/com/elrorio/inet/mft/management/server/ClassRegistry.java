/*
 * Answers capability queries for the server: three limits, four feature switches, and whether a
 * given Class is in a fixed list of allowed types or in a separate one-entry excluded list. Both
 * lists are built once during static initialization. Each entry is resolved by name through
 * loadClass after its name passes through the two character transforms, and each is cached in its
 * own static field. After initialization every query is either a constant return or a contains
 * check on these fixed lists.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ClassRegistry implements EventHandlerImpl {
    /**
     * Thirty-three entries are built in declaration order when the class initializes. Each
     * expression reuses its cache field if that field is already set; otherwise it loads the class
     * and stores it there. The cache fields are declared further down without initializers, so
     * static initialization never resets them to null after this list is built. Arrays.asList
     * gives a fixed-size list, so entries can never be added or removed later.
     */
    private static final List registeredClasses = Arrays.asList(new Class[]{
        (ClassRegistry.firstRegisteredClass == null) ? (ClassRegistry.firstRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.firstRegisteredClass,
        (ClassRegistry.secondRegisteredClass == null) ? (ClassRegistry.secondRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.secondRegisteredClass,
        (ClassRegistry.thirdRegisteredClass == null) ? (ClassRegistry.thirdRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.thirdRegisteredClass,
        (ClassRegistry.fourthRegisteredClass == null) ? (ClassRegistry.fourthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.fourthRegisteredClass,
        (ClassRegistry.fifthRegisteredClass == null) ? (ClassRegistry.fifthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.fifthRegisteredClass,
        (ClassRegistry.sixthRegisteredClass == null) ? (ClassRegistry.sixthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.sixthRegisteredClass,
        (ClassRegistry.seventhRegisteredClass == null) ? (ClassRegistry.seventhRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.seventhRegisteredClass,
        (ClassRegistry.eighthRegisteredClass == null) ? (ClassRegistry.eighthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.eighthRegisteredClass,
        (ClassRegistry.ninthRegisteredClass == null) ? (ClassRegistry.ninthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.ninthRegisteredClass,
        (ClassRegistry.tenthRegisteredClass == null) ? (ClassRegistry.tenthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.tenthRegisteredClass,
        (ClassRegistry.eleventhRegisteredClass == null) ? (ClassRegistry.eleventhRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.eleventhRegisteredClass,
        (ClassRegistry.twelfthRegisteredClass == null) ? (ClassRegistry.twelfthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twelfthRegisteredClass,
        (ClassRegistry.thirteenthRegisteredClass == null) ? (ClassRegistry.thirteenthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.thirteenthRegisteredClass,
        (ClassRegistry.fourteenthRegisteredClass == null) ? (ClassRegistry.fourteenthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.fourteenthRegisteredClass,
        (ClassRegistry.fifteenthRegisteredClass == null) ? (ClassRegistry.fifteenthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.fifteenthRegisteredClass,
        (ClassRegistry.sixteenthRegisteredClass == null) ? (ClassRegistry.sixteenthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.sixteenthRegisteredClass,
        (ClassRegistry.seventeenthRegisteredClass == null) ? (ClassRegistry.seventeenthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.seventeenthRegisteredClass,
        (ClassRegistry.eighteenthRegisteredClass == null) ? (ClassRegistry.eighteenthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.eighteenthRegisteredClass,
        (ClassRegistry.nineteenthRegisteredClass == null) ? (ClassRegistry.nineteenthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.nineteenthRegisteredClass,
        (ClassRegistry.twentiethRegisteredClass == null) ? (ClassRegistry.twentiethRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentiethRegisteredClass,
        (ClassRegistry.twentyFirstRegisteredClass == null) ? (ClassRegistry.twentyFirstRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentyFirstRegisteredClass,
        (ClassRegistry.twentySecondRegisteredClass == null) ? (ClassRegistry.twentySecondRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentySecondRegisteredClass,
        (ClassRegistry.twentyThirdRegisteredClass == null) ? (ClassRegistry.twentyThirdRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentyThirdRegisteredClass,
        (ClassRegistry.twentyFourthRegisteredClass == null) ? (ClassRegistry.twentyFourthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentyFourthRegisteredClass,
        (ClassRegistry.twentyFifthRegisteredClass == null) ? (ClassRegistry.twentyFifthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentyFifthRegisteredClass,
        (ClassRegistry.twentySixthRegisteredClass == null) ? (ClassRegistry.twentySixthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentySixthRegisteredClass,
        (ClassRegistry.twentySeventhRegisteredClass == null) ? (ClassRegistry.twentySeventhRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentySeventhRegisteredClass,
        (ClassRegistry.twentyEighthRegisteredClass == null) ? (ClassRegistry.twentyEighthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentyEighthRegisteredClass,
        (ClassRegistry.twentyNinthRegisteredClass == null) ? (ClassRegistry.twentyNinthRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.twentyNinthRegisteredClass,
        (ClassRegistry.thirtiethRegisteredClass == null) ? (ClassRegistry.thirtiethRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.thirtiethRegisteredClass,
        (ClassRegistry.thirtyFirstRegisteredClass == null) ? (ClassRegistry.thirtyFirstRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.thirtyFirstRegisteredClass,
        (ClassRegistry.thirtySecondRegisteredClass == null) ? (ClassRegistry.thirtySecondRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.thirtySecondRegisteredClass,
        (ClassRegistry.thirtyThirdRegisteredClass == null) ? (ClassRegistry.thirtyThirdRegisteredClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.thirtyThirdRegisteredClass,
    });
    /**
     * The excluded list has exactly one entry, loaded the same way as the allowed types and
     * consulted only by isExcluded.
     */
    private static final List extraClasses = Arrays.asList(new Class[]{
            (ClassRegistry.extraClass == null) ? (ClassRegistry.extraClass = loadClass(fromXorChars(toXorChars("")))) : ClassRegistry.extraClass,
    });

    /**
     * Each of the three limit getters returns a new ServiceVersion built from Integer.MAX_VALUE
     * and zero, so callers never share an instance and the values never depend on any state.
     */
    public ServiceVersion getSessionLimit() {
        return new ServiceVersion(2147483647L, 0L);
    }

    public ServiceVersion getCountLimit() {
        return new ServiceVersion(2147483647L, 0L);
    }

    public ServiceVersion getConnectionLimit() {
        return new ServiceVersion(2147483647L, 0L);
    }

    /**
     * Returns a fresh array of the allowed list in declaration order, sized exactly to the list,
     * so writing into the returned array does not alter the registry.
     */
    public Class[] getAllowedTypes() {
        return (Class[]) registeredClasses.toArray(new Class[registeredClasses.size()]);
    }

    /**
     * These four switches return a constant true and read no state.
     */
    public boolean isKeystoreAllowed() {
        return true;
    }

    public boolean getOptions() {
        return true;
    }

    public boolean isUiSelectionAllowed() {
        return true;
    }

    public boolean isEmailFileAllowed() {
        return true;
    }

    /**
     * Membership uses Class equality against the allowed list. A null argument yields false,
     * because Class.forName never returns null and so the list holds no null entries.
     */
    public boolean isAllowed(Class c) {
        return registeredClasses.contains(c);
    }

    /**
     * Checks only the single excluded entry; a class passes both isAllowed and isExcluded only if
     * it appears in both lists.
     */
    public boolean isExcluded(Class c) {
        return extraClasses.contains(c);
    }

    /**
     * Class.forName uses this class's loader and initializes the class it loads. A missing class
     * becomes a NoClassDefFoundError with the original exception as its cause. An Error thrown
     * during static initialization propagates unchanged, so a single unresolved name makes
     * ClassRegistry itself fail to initialize, and later uses of it fail as well.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String str) {
        // toCharArray returns a new array, so the input string is never modified.
        char[] chars = str.toCharArray();
        // Only a one-character input is changed, XORed with 0x70; inputs of any other length pass
        // unchanged to the second step.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x70);
        }
        return chars;
    }

    // Second step of decoding: XORs each character with a repeating five-value key.
    private static String fromXorChars(char[] chars) {
        int length = chars.length;
        int index = 0;

        while (length > index) {
            int key;
            // The key is chosen by index modulo 5, so the five keys repeat; for example, index 7
            // gives 7 % 5 = 2 and key 115. XOR is its own inverse, so applying this step twice
            // restores the original characters.
            switch (index % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 112;
                    break;
            }
            // The array is modified in place; it is the copy made by toXorChars, so no
            // caller-visible data is overwritten.
            chars[index] = (char) (chars[index] ^ key);
            index += 1;
        }

        // Interning returns the canonical String instance, so equal results from separate calls
        // are the same object.
        return new String(chars).intern();
    }


    /**
     * Cache fields for the list entries above, one per entry in the same order. They are
     * package-private, so other code in this package can read them.
     */
    static Class firstRegisteredClass;
    static Class secondRegisteredClass;
    static Class thirdRegisteredClass;
    static Class fourthRegisteredClass;
    static Class fifthRegisteredClass;
    static Class sixthRegisteredClass;
    static Class seventhRegisteredClass;
    static Class eighthRegisteredClass;
    static Class ninthRegisteredClass;
    static Class tenthRegisteredClass;
    static Class eleventhRegisteredClass;
    static Class twelfthRegisteredClass;
    static Class thirteenthRegisteredClass;
    static Class fourteenthRegisteredClass;
    static Class fifteenthRegisteredClass;
    static Class sixteenthRegisteredClass;
    static Class seventeenthRegisteredClass;
    static Class eighteenthRegisteredClass;
    static Class nineteenthRegisteredClass;
    static Class twentiethRegisteredClass;
    static Class twentyFirstRegisteredClass;
    static Class twentySecondRegisteredClass;
    static Class twentyThirdRegisteredClass;
    static Class twentyFourthRegisteredClass;
    static Class twentyFifthRegisteredClass;
    static Class twentySixthRegisteredClass;
    static Class twentySeventhRegisteredClass;
    static Class twentyEighthRegisteredClass;
    static Class twentyNinthRegisteredClass;
    static Class thirtiethRegisteredClass;
    static Class thirtyFirstRegisteredClass;
    static Class thirtySecondRegisteredClass;
    static Class thirtyThirdRegisteredClass;
    /**
     * Cache field for the single excluded entry.
     */
    static Class extraClass;
}
