/*
 * Reports a fixed capability profile: constant read, write and idle limits, every boolean trait
 * false, and a list of six supported classes resolved by name when the class is initialised.
 * isSupportedType tests membership in that list, while acceptsType answers false for any argument.
 * If any of the six names fails to load, NoClassDefFoundError is thrown and ServiceSettings cannot
 * be initialised.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ServiceSettings {

    /**
     * Each call returns a new Capabilities object, so callers never share one instance.
     */
    public Capabilities getReadLimit()
    {
        return new Capabilities(25L, 0L);
    }

    public Capabilities getWriteLimit()
    {
        return new Capabilities(1L, 0L);
    }

    public Capabilities getIdleLimit()
    {
        return new Capabilities(25L, 0L);
    }

    /**
     * Returns a new array on every call, so a caller that changes it does not affect
     * supportedTypes.
     */
    public Class[] getSupportedTypes()
    {
        return (Class[]) supportedTypes.toArray(new Class[supportedTypes.size()]);
    }

    public boolean isCacheable()
    {
        return false;
    }

    public boolean isThreadSafe()
    {
        return false;
    }

    public boolean isShared()
    {
        return false;
    }

    public boolean isCloseable()
    {
        return false;
    }

    /**
     * Membership uses Class.equals, which compares identity, so only the exact loaded classes
     * match and their subclasses do not.
     */
    public boolean isSupportedType(Class type)
    {
        return supportedTypes.contains(type);
    }

    /**
     * Independent of supportedTypes: it returns false even for a type that isSupportedType
     * accepts.
     */
    public boolean acceptsType(Class type)
    {
        return false;
    }

    /**
     * Arrays.asList gives a fixed-size list in the order of the six entries below. Each class is
     * also stored in its static field as it is resolved.
     */
    private static final List supportedTypes = Arrays.asList(new Class[] {
            ServiceSettings.firstClass == null
                    ? (ServiceSettings.firstClass = loadClass(decryptString(toXorChars(""))))
                    : ServiceSettings.firstClass,
            ServiceSettings.secondClass == null
                    ? (ServiceSettings.secondClass = loadClass(decryptString(toXorChars(""))))
                    : ServiceSettings.secondClass,
            ServiceSettings.thirdClass == null
                    ? (ServiceSettings.thirdClass = loadClass(decryptString(toXorChars(""))))
                    : ServiceSettings.thirdClass,
            ServiceSettings.fourthClass == null
                    ? (ServiceSettings.fourthClass = loadClass(decryptString(toXorChars(""))))
                    : ServiceSettings.fourthClass,
            ServiceSettings.fifthClass == null
                    ? (ServiceSettings.fifthClass = loadClass(decryptString(toXorChars(""))))
                    : ServiceSettings.fifthClass,
            ServiceSettings.sixthClass == null
                    ? (ServiceSettings.sixthClass = loadClass(decryptString(toXorChars(""))))
                    : ServiceSettings.sixthClass });
    static Class firstClass;
    static Class secondClass;
    static Class thirdClass;
    static Class fourthClass;
    static Class fifthClass;
    static Class sixthClass;
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError with the original as its cause.
     * Thrown while the static list is built, it stops ServiceSettings from initialising.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }
    /**
     * Only a one-character input is changed, XORed with '^'; any other input is returned
     * unchanged.
     */
    private static char[] toXorChars(String source)
    {
        char[] xored = source.toCharArray();
        if (xored.length == 1)
            xored[0] ^= '^';
        return xored;
    }
    // XOR-decodes an obfuscated string literal with a five-character key
    private static String decryptString(char chars[])
    { 
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] ^ ("zV2(^".charAt(i % 5)));
        return (new String(chars)).intern();
    }
}
