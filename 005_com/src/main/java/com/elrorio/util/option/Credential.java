/*
 * Holds a named option whose value is a pair of strings, which PrefixHandler fills from a prefixed
 * argument and the argument after it. The name is fixed at construction and serves as that prefix.
 * first and second start null, set() fills both, and clear() empties both.
 */
package com.elrorio.util.option;

import com.elrorio.util.ArgChecks;

public class Credential implements Argument {

    private String name;
    private String first;
    private String second;
    private static final String[] strings = { decode(""), decode(""), decode("") };

    public Credential(String name) {
        ArgChecks.checkNotNull((Object) name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isSet() {
        // Only second decides whether the credential is set. A successful set() stores both
        // strings as non-null.
        return second != null;
    }

    @Override
    public void clear() {
        this.first = null;
        this.second = null;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    /**
     * The checks and assignments alternate, so a null second is rejected only after first has
     * already been replaced. In that case isSet keeps its earlier result.
     */
    public void set(String first, String second) {
        ArgChecks.checkNotNull((Object) first);
        this.first = first;
        ArgChecks.checkNotNull((Object) second);
        this.second = second;
    }

    @Override
    public String toString() {
        return strings[0] + name + '\'' + strings[2] + first + '\'' + strings[1] + second + '\'' + '}';
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
