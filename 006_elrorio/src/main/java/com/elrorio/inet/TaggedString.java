/*
 * Pair of a namespace and a local part. The public constructor requires a non-null namespace and a
 * local part that passes Assert.isValidString. Four shared constants are built at class load
 * through the private constructor, which uses the empty namespace.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class TaggedString {

    /**
     * These four are created during static initialization, with local parts decoded at that point.
     */
    public static final TaggedString PRIMARY = new TaggedString(decodeText(toChars("")));
    public static final TaggedString SECONDARY = new TaggedString(decodeText(toChars("")));
    public static final TaggedString TERTIARY = new TaggedString(decodeText(toChars("")));
    public static final TaggedString QUATERNARY = new TaggedString(decodeText(toChars("")));

    /**
     * Neither field has a setter, so the values never change after construction.
     */
    private String namespace;
    private String localPart;

    public TaggedString(String namespace, String localPart) {
        // Null is rejected, but an empty namespace passes, as the private constructor relies on.
        Assert.notNull(namespace);
        Assert.isValidString(localPart);

        this.namespace = namespace;
        this.localPart = localPart;
    }

    private TaggedString(String localPart) {
        this("", localPart);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getLocalPart() {
        return localPart;
    }

    /**
     * XORs a one-char input with 0x66; other lengths are returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    /**
     * XORs each char with the key for its index mod 5, then interns the result.
     */
    private static String decodeText(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x50;
                break;
            }
            case 1: {
                key = 0x23;
                break;
            }
            case 2: {
                key = 0x2f;
                break;
            }
            case 3: {
                key = 0x1e;
                break;
            }
            default:
                key = 0x66;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

}
