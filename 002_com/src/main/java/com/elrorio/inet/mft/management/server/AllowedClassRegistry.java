/*
 * Keeps a fixed allow-list of classes that the server permits during deserialization, and answers
 * policy queries against it. The list is built once during static initialization. Each of the 35
 * entries decodes a stored class name, loads it through loadClass, and caches the result in its
 * matching static field. isAllowedClass and getAllowedClasses both read that one shared list. The
 * limit and flag methods return constants and read no state.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

/**
 * Policy listing the classes that may be deserialized in the server.
 */
public class AllowedClassRegistry {
    /**
     * Arrays.asList wraps the array as a fixed-size list, so entries can't be added or removed
     * later. None of the allowedClassN fields below has an initializer, so each is still null
     * while this runs, and every ternary takes the load branch and stores its result. If any name
     * fails to load, loadClass throws NoClassDefFoundError out of the static initializer. The
     * whole class then fails to initialize, and none of its methods can be used.
     */
    private static final List allowedClasses = Arrays.asList(new Class[]{
            AllowedClassRegistry.allowedClass1 == null ? AllowedClassRegistry.allowedClass1 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass1,
            AllowedClassRegistry.allowedClass2 == null ? AllowedClassRegistry.allowedClass2 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass2,
            AllowedClassRegistry.allowedClass3 == null ? AllowedClassRegistry.allowedClass3 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass3,
            AllowedClassRegistry.allowedClass4 == null ? AllowedClassRegistry.allowedClass4 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass4,
            AllowedClassRegistry.allowedClass5 == null ? AllowedClassRegistry.allowedClass5 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass5,
            AllowedClassRegistry.allowedClass6 == null ? AllowedClassRegistry.allowedClass6 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass6,
            AllowedClassRegistry.allowedClass7 == null ? AllowedClassRegistry.allowedClass7 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass7,
            AllowedClassRegistry.allowedClass8 == null ? AllowedClassRegistry.allowedClass8 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass8,
            AllowedClassRegistry.allowedClass9 == null ? AllowedClassRegistry.allowedClass9 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass9,
            AllowedClassRegistry.allowedClass10 == null ? AllowedClassRegistry.allowedClass10 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass10,
            AllowedClassRegistry.allowedClass11 == null ? AllowedClassRegistry.allowedClass11 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass11,
            AllowedClassRegistry.allowedClass12 == null ? AllowedClassRegistry.allowedClass12 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass12,
            AllowedClassRegistry.allowedClass13 == null ? AllowedClassRegistry.allowedClass13 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass13,
            AllowedClassRegistry.allowedClass14 == null ? AllowedClassRegistry.allowedClass14 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass14,
            AllowedClassRegistry.allowedClass15 == null ? AllowedClassRegistry.allowedClass15 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass15,
            AllowedClassRegistry.allowedClass16 == null ? AllowedClassRegistry.allowedClass16 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass16,
            AllowedClassRegistry.allowedClass17 == null ? AllowedClassRegistry.allowedClass17 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass17,
            AllowedClassRegistry.allowedClass18 == null ? AllowedClassRegistry.allowedClass18 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass18,
            AllowedClassRegistry.allowedClass19 == null ? AllowedClassRegistry.allowedClass19 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass19,
            AllowedClassRegistry.allowedClass20 == null ? AllowedClassRegistry.allowedClass20 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass20,
            AllowedClassRegistry.allowedClass21 == null ? AllowedClassRegistry.allowedClass21 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass21,
            AllowedClassRegistry.allowedClass22 == null ? AllowedClassRegistry.allowedClass22 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass22,
            AllowedClassRegistry.allowedClass23 == null ? AllowedClassRegistry.allowedClass23 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass23,
            AllowedClassRegistry.allowedClass24 == null ? AllowedClassRegistry.allowedClass24 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass24,
            AllowedClassRegistry.allowedClass25 == null ? AllowedClassRegistry.allowedClass25 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass25,
            AllowedClassRegistry.allowedClass26 == null ? AllowedClassRegistry.allowedClass26 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass26,
            AllowedClassRegistry.allowedClass27 == null ? AllowedClassRegistry.allowedClass27 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass27,
            AllowedClassRegistry.allowedClass28 == null ? AllowedClassRegistry.allowedClass28 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass28,
            AllowedClassRegistry.allowedClass29 == null ? AllowedClassRegistry.allowedClass29 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass29,
            AllowedClassRegistry.allowedClass30 == null ? AllowedClassRegistry.allowedClass30 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass30,
            AllowedClassRegistry.allowedClass31 == null ? AllowedClassRegistry.allowedClass31 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass31,
            AllowedClassRegistry.allowedClass32 == null ? AllowedClassRegistry.allowedClass32 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass32,
            AllowedClassRegistry.allowedClass33 == null ? AllowedClassRegistry.allowedClass33 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass33,
            AllowedClassRegistry.allowedClass34 == null ? AllowedClassRegistry.allowedClass34 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass34,
            AllowedClassRegistry.allowedClass35 == null ? AllowedClassRegistry.allowedClass35 = loadClass(descrambleToString(toScrambledChars(""))) : AllowedClassRegistry.allowedClass35,
            });

    // Lazily loaded entries of the allowed list
    static Class allowedClass1;
    /**
     * These fields are package-private and non-final, so other code in this package can replace
     * one. Doing so leaves allowedClasses unchanged, because the list keeps its own references
     * taken at initialization.
     */
    static Class allowedClass2;
    static Class allowedClass3;
    static Class allowedClass4;
    static Class allowedClass5;
    static Class allowedClass6;
    static Class allowedClass7;
    static Class allowedClass8;
    static Class allowedClass9;
    static Class allowedClass10;
    static Class allowedClass11;
    static Class allowedClass12;
    static Class allowedClass13;
    static Class allowedClass14;
    static Class allowedClass15;
    static Class allowedClass16;
    static Class allowedClass17;
    static Class allowedClass18;
    static Class allowedClass19;
    static Class allowedClass20;
    static Class allowedClass21;
    static Class allowedClass22;
    static Class allowedClass23;
    static Class allowedClass24;
    static Class allowedClass25;
    static Class allowedClass26;
    static Class allowedClass27;
    static Class allowedClass28;
    static Class allowedClass29;
    static Class allowedClass30;
    static Class allowedClass31;
    static Class allowedClass32;
    static Class allowedClass33;
    static Class allowedClass34;
    static Class allowedClass35;


    /**
     * 2147483647 equals Integer.MAX_VALUE, passed as a long. The input, time and output limits all
     * pass zero as the second argument.
     */
    public Capabilities getInputLimit()
    {
        return new Capabilities(2147483647L, 0L);
    }


    /**
     * Differs from the input and output limits only in its first value, 25 instead of
     * Integer.MAX_VALUE.
     */
    public Capabilities getTimeLimit()
    {
        return new Capabilities(25L, 0L);
    }


    public Capabilities getOutputLimit()
    {
        return new Capabilities(2147483647L, 0L);
    }


    /**
     * Copies the list into a new array of exactly the list's size. Callers may change the returned
     * array without affecting the shared list, and each call allocates a new copy.
     */
    public Class[] getAllowedClasses() {
        return (Class[]) allowedClasses.toArray(new Class[allowedClasses.size()]);
    }


    /**
     * The four policy flags are constants. Validating and strict answer true, and lenient and
     * denying answer false, regardless of state or call order.
     */
    public boolean isValidating() {
        return true;
    }


    public boolean isStrict() {
        return true;
    }


    public boolean isLenient() {
        return false;
    }


    public boolean isDenying() {
        return false;
    }

    /**
     * List.contains compares with Class.equals, which is identity of the Class object. A class
     * with the same name from a different class loader does not match. A null argument yields
     * false, because Class.forName never returns null and so no entry is null.
     */
    public boolean isAllowedClass (Class cl) {
        return allowedClasses.contains(cl);
    }



    /**
     * Always false for any argument, including null.
     */
    public boolean isDeniedClass(Class aClass) {
        return false;
    }


    /**
     * Class.forName resolves the name with this class's defining loader and initializes the loaded
     * class. A missing class is rethrown as NoClassDefFoundError with the original
     * ClassNotFoundException as its cause. Because that error is unchecked, the static initializer
     * can call this method without a throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes XOR-scrambled string constants

    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR, applied before the general pass. Longer
        // inputs are returned unchanged for descrambleToString to rewrite in place.
        if (chars.length == 1) chars[0] ^= 92;
        return chars;
    }

    private static String descrambleToString(char[] chars) {
        int offset = 0;
        for (; chars.length > offset; ++offset)
        {
            // Each char is XORed with the key at index offset mod 5, so the key sequence repeats
            // every five chars. For example, offset 7 uses key index 2, the same key as offset 2.
            chars[offset] ^= (char) new int[] {81, 95, 77, 110, 92}[offset%5];
        }
        // intern returns the pooled instance, so equal decoded results share one String object.
        return new String(chars).intern();
    }

}
