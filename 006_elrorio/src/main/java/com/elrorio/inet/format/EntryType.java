/*
 * Defines an entry type as a key and value pair, with four shared predefined instances built once
 * in the static initializer. The predefined instances go through the private constructor, so their
 * key is the empty string. Types built by callers must have a non-null key. Constant text is
 * restored at class load by passing each stored string through xorChars and then xorDecode.
 */
package com.elrorio.inet.format;

import com.elrorio.util.Assert;

public final class EntryType {
    public static final EntryType TYPE_FILE;

    public static final EntryType TYPE_DIRECTORY;

    public static final EntryType TYPE_SYMLINK_DIR;

    public static final EntryType TYPE_MOUNT_DIR;

    private String key;

    private String value;

    /**
     * A null key is rejected, and the value is checked with Assert.isValidString before either
     * field is assigned.
     */
    public EntryType(String aKey, String aValue) {
        Assert.notNull(aKey);
        Assert.isValidString(aValue);
        this.key = aKey;
        this.value = aValue;
    }

    private EntryType(String aValue) {
        this("", aValue);
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Only a one-character string is changed, by XOR with 14. Strings of any other length come
     * back as their characters unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 14;
        }

        return chars;
    }

    // Undoes the XOR scrambling of the stored string constants.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;

        // Each character is XORed in place with a key chosen by its index modulo 5, so the keys
        // repeat every five characters. For example, index 7 gives 7 % 5 = 2 and key 85.
        for(int index = 0; length > index; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            int key;
            switch(index % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 14;
            }

            target[position] = (char)(current ^ key);
        }

        // The result is interned, so equal decoded strings share one instance.
        return new String(buffer).intern();
    }

    static {
        // The predefined types are created here once. RecordCodec.parseType returns these same
        // objects, which is what makes identity checks against them work.
        TYPE_FILE = new EntryType(xorDecode(xorChars("")));
        TYPE_DIRECTORY = new EntryType(xorDecode(xorChars("")));
        TYPE_SYMLINK_DIR = new EntryType(xorDecode(xorChars("")));
        TYPE_MOUNT_DIR = new EntryType(xorDecode(xorChars("")));
    }
}
