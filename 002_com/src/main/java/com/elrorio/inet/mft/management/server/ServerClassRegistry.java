/*
 * Answers fixed questions about a set of server classes. Three capability getters build
 * Capabilities objects from constant numbers, four flag getters return constants, and two lookups
 * test a class against static lists. The lists are built once during class initialization. Each
 * entry is loaded with Class.forName from a name passed through toCharBuffer and then
 * fromCharBuffer, and the result is also kept in a package-visible static field. If any load
 * fails, class initialization stops, and no method here can be used afterwards.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ServerClassRegistry {

    /**
     * A new Capabilities object is built on each call, so callers never share an instance. The
     * server passes 2 where the client and policy getters below pass 1.
     */
    public Capabilities getServerCapabilities() {
        return new Capabilities(2L, 0L);
    }

    public Capabilities getClientCapabilities() {
        return new Capabilities(1L, 0L);
    }

    public Capabilities getPolicyCapabilities() {
        return new Capabilities(1L, 0L);
    }

    /**
     * The list has 35 entries, so the array passed in is already the right size and toArray fills
     * it instead of allocating another. Each call returns a new array, so changing it leaves the
     * registry's list untouched.
     */
    public Class[] getManagedClassArray() {
        return (Class[]) managedClasses
                .toArray(new Class[managedClasses.size()]);
    }

    public boolean isPersistent() {
        return true;
    }

    public boolean isCloneable() {
        return true;
    }

    public boolean isSecureOnly() {
        return false;
    }

    public boolean isRestricted() {
        return false;
    }

    /**
     * Membership uses List.contains, which compares with equals. For Class objects this means the
     * very same Class object, so a class with the same name loaded by another class loader does
     * not match.
     */
    public boolean isManagedClass(Class clazz) {
        return managedClasses.contains(clazz);
    }

    /**
     * Works like isManagedClass, but checks against the one-entry auxiliaryClasses list.
     */
    public boolean isAuxiliaryClass(Class clazz) {
        return auxiliaryClasses.contains(clazz);
    }

    // Each class is loaded by its encoded name once and cached in its own field
    private static final List managedClasses = Arrays.asList(new Class[]{
            ServerClassRegistry.firstManagedClass == null ? (firstManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.firstManagedClass,
            ServerClassRegistry.secondManagedClass == null ? (secondManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.secondManagedClass,
            ServerClassRegistry.thirdManagedClass == null ? (thirdManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.thirdManagedClass,
            ServerClassRegistry.fourthManagedClass == null ? (fourthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.fourthManagedClass,
            ServerClassRegistry.fifthManagedClass == null ? (fifthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.fifthManagedClass,
            ServerClassRegistry.sixthManagedClass == null ? (sixthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.sixthManagedClass,
            ServerClassRegistry.seventhManagedClass == null ? (seventhManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.seventhManagedClass,
            ServerClassRegistry.eighthManagedClass == null ? (eighthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.eighthManagedClass,
            ServerClassRegistry.ninthManagedClass == null ? (ninthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.ninthManagedClass,
            ServerClassRegistry.tenthManagedClass == null ? (tenthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.tenthManagedClass,
            ServerClassRegistry.eleventhManagedClass == null ? (eleventhManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.eleventhManagedClass,
            ServerClassRegistry.twelfthManagedClass == null ? (twelfthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twelfthManagedClass,
            ServerClassRegistry.thirteenthManagedClass == null ? (thirteenthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.thirteenthManagedClass,
            ServerClassRegistry.fourteenthManagedClass == null ? (fourteenthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.fourteenthManagedClass,
            ServerClassRegistry.fifteenthManagedClass == null ? (fifteenthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.fifteenthManagedClass,
            ServerClassRegistry.sixteenthManagedClass == null ? (sixteenthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.sixteenthManagedClass,
            ServerClassRegistry.seventeenthManagedClass == null ? (seventeenthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.seventeenthManagedClass,
            ServerClassRegistry.eighteenthManagedClass == null ? (eighteenthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.eighteenthManagedClass,
            ServerClassRegistry.nineteenthManagedClass == null ? (nineteenthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.nineteenthManagedClass,
            ServerClassRegistry.twentiethManagedClass == null ? (twentiethManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentiethManagedClass,
            ServerClassRegistry.twentyFirstManagedClass == null ? (twentyFirstManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentyFirstManagedClass,
            ServerClassRegistry.twentySecondManagedClass == null ? (twentySecondManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentySecondManagedClass,
            ServerClassRegistry.twentyThirdManagedClass == null ? (twentyThirdManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentyThirdManagedClass,
            ServerClassRegistry.twentyFourthManagedClass == null ? (twentyFourthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentyFourthManagedClass,
            ServerClassRegistry.twentyFifthManagedClass == null ? (twentyFifthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentyFifthManagedClass,
            ServerClassRegistry.twentySixthManagedClass == null ? (twentySixthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentySixthManagedClass,
            ServerClassRegistry.twentySeventhManagedClass == null ? (twentySeventhManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentySeventhManagedClass,
            ServerClassRegistry.twentyEighthManagedClass == null ? (twentyEighthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentyEighthManagedClass,
            ServerClassRegistry.twentyNinthManagedClass == null ? (twentyNinthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.twentyNinthManagedClass,
            ServerClassRegistry.thirtiethManagedClass == null ? (thirtiethManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.thirtiethManagedClass,
            ServerClassRegistry.thirtyFirstManagedClass == null ? (thirtyFirstManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.thirtyFirstManagedClass,
            ServerClassRegistry.thirtySecondManagedClass == null ? (thirtySecondManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.thirtySecondManagedClass,
            ServerClassRegistry.thirtyThirdManagedClass == null ? (thirtyThirdManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.thirtyThirdManagedClass,
            ServerClassRegistry.thirtyFourthManagedClass == null ? (thirtyFourthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.thirtyFourthManagedClass,
            ServerClassRegistry.thirtyFifthManagedClass == null ? (thirtyFifthManagedClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.thirtyFifthManagedClass
    });

    /**
     * Built the same way as managedClasses and after it in textual order, so a failure while
     * loading any managed class means this list is never built.
     */
    private static final List auxiliaryClasses = Arrays.asList(new Class[]{
            ServerClassRegistry.auxiliaryClass == null ? (auxiliaryClass = loadClass(fromCharBuffer(toCharBuffer("")))) : ServerClassRegistry.auxiliaryClass
    });

    /**
     * The cache fields have no initializers, so the values stored while the lists are built
     * survive class initialization. An explicit initializer such as null would run after the lists
     * and clear these fields again, although the lists would keep their entries.
     */
    static Class firstManagedClass;

    static Class secondManagedClass;

    static Class thirdManagedClass;

    static Class fourthManagedClass;

    static Class fifthManagedClass;

    static Class sixthManagedClass;

    static Class seventhManagedClass;

    static Class eighthManagedClass;

    static Class ninthManagedClass;

    static Class tenthManagedClass;

    static Class eleventhManagedClass;

    static Class twelfthManagedClass;

    static Class thirteenthManagedClass;

    static Class fourteenthManagedClass;

    static Class fifteenthManagedClass;

    static Class sixteenthManagedClass;

    static Class seventeenthManagedClass;

    static Class eighteenthManagedClass;

    static Class nineteenthManagedClass;

    static Class twentiethManagedClass;

    static Class twentyFirstManagedClass;

    static Class twentySecondManagedClass;

    static Class twentyThirdManagedClass;

    static Class twentyFourthManagedClass;

    static Class twentyFifthManagedClass;

    static Class twentySixthManagedClass;

    static Class twentySeventhManagedClass;

    static Class twentyEighthManagedClass;

    static Class twentyNinthManagedClass;

    static Class thirtiethManagedClass;

    static Class thirtyFirstManagedClass;

    static Class thirtySecondManagedClass;

    static Class thirtyThirdManagedClass;

    static Class thirtyFourthManagedClass;

    static Class thirtyFifthManagedClass;

    static Class auxiliaryClass;

    /**
     * Class.forName uses the class loader that loaded ServerClassRegistry and initializes the
     * class it loads. As a result, each managed class's static initializers run while this
     * registry is still initializing.
     */
    static Class loadClass(String location) {
        try {
            return Class.forName(location);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException cannot leave a static initializer, so it is
            // wrapped as the cause of a NoClassDefFoundError. Because that is an Error, it
            // propagates out of the initializer as-is and leaves the class in an erroneous state.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First decoding step: single-character input is XOR-ed with a fixed key
    private static char[] toCharBuffer(String input) {
        // toCharArray gives a fresh array, so the in-place XOR here and in fromCharBuffer never
        // changes the input string.
        char[] res = input.toCharArray();
        // Inputs of any other length pass through unchanged. A one-character input is XOR-ed twice
        // in total: first with 0x2b here, then with 0x53 as index 0 in fromCharBuffer.
        if (res.length == 1)
            res[0] ^= 0x2b;
        return res;
    }

    // Second decoding step: XOR with a repeating five-character key
    private static String fromCharBuffer(char[] arr) {
        // The key is chosen by i % 5, so it repeats every five positions: index 0 uses 0x53, 1
        // uses 0x4a, 2 uses 0x35, 3 uses 0x61 and 4 uses 0x2b. For example, index 7 gives 7 % 5 =
        // 2 and uses 0x35. Since XOR undoes itself, applying the same key at the same index twice
        // restores the character.
        for (int i = 0, len = arr.length; i < len; i++)
            arr[i] ^= (char) ((i % 5) == 4 ? 0x2b : (i % 5) == 3 ? 0x61 : (i % 5) == 2 ? 0x35 : (i % 5) == 1 ? 0x4a : 0x53);
        // intern returns the pooled String for that content, so equal decoded names share one
        // instance.
        return new String(arr).intern();
    }
}
