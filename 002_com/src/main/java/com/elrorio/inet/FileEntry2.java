/*
 * Holds a file's name and its formatted listing line as byte arrays, together with its
 * FileAttributes. The byte-array constructor stores the arrays as given. The String constructor
 * encodes both strings with the charset named by STRINGS[0]. The FileInfo constructor builds the
 * listing line with UnixFormat and the attributes from the same info. getName and getFormat decode
 * the stored bytes with that same charset on each call, so a String survives the round trip as
 * long as the charset can represent it. toString joins the decoded name, the format and the
 * attributes with three labels.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;

public class FileEntry2 {

    private static final String[] STRINGS;
    private final byte[] nameBytes;
    private final byte[] formatBytes;
    private final FileAttributes attributes;

    /**
     * All three arguments must be non-null. The arrays are stored by reference, and the getters
     * return those same arrays, so any later change to them shows up in this entry.
     */
    public FileEntry2(byte[] nameBytes, byte[] formatBytes, FileAttributes attrs) {
        Assert.notNull(nameBytes);
        this.nameBytes = nameBytes;
        Assert.notNull(formatBytes);
        this.formatBytes = formatBytes;
        Assert.notNull(attrs);
        this.attributes = attrs;
    }

    /**
     * Only attrs is checked here. name and format go straight to StringTools.encode with the
     * charset named by STRINGS[0].
     */
    public FileEntry2(String name, String format, FileAttributes attrs) {
        nameBytes = StringTools.encode(name, STRINGS[0]);
        formatBytes = StringTools.encode(format, STRINGS[0]);
        Assert.notNull(attrs);
        this.attributes = attrs;
    }

    /**
     * info is dereferenced at once, so null throws NullPointerException. The listing line comes
     * from a new UnixFormat applied to the same info.
     */
    public FileEntry2(FileInfo info) {
        this(info.getName(), (new UnixFormat()).format(info), new FileAttributes(info));
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    /**
     * Decodes on every call without caching, using the same charset that encoded the name.
     */
    public String getName() {
        return StringTools.decode(nameBytes, STRINGS[0]);
    }

    public byte[] getFormatBytes() {
        return formatBytes;
    }

    public String getFormat() {
        return StringTools.decode(formatBytes, STRINGS[0]);
    }

    public FileAttributes getAttributes() {
        return attributes;
    }

    /**
     * The labels are placed in the order STRINGS[3], STRINGS[1], STRINGS[2], before the name, the
     * format and the attributes respectively.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(STRINGS[3]);
        buffer.append(getName());
        buffer.append(STRINGS[1]);
        buffer.append(getFormat());
        buffer.append(STRINGS[2]);
        buffer.append(attributes);
        return buffer.toString();
    }

    /**
     * Only a one-char input is changed here: its char is XORed with the key for index 4 in
     * decodeStrings.
     */
    private static char[] toObfuscatedChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 22;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decodeStrings(char[] chars) {
        // Each char is XORed in place with one of five keys chosen by index modulo 5, and the
        // result is interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char decoded = buffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 22;
                    break;
            }
            buffer[i] = (char) (decoded ^ key);
        }
        return new String(buffer).intern();
    }

    static {
        // Index 0 is the charset name shared by encoding and decoding. Indexes 1 to 3 are the
        // toString labels.
        STRINGS = new String[]{decodeStrings(toObfuscatedChars("")), decodeStrings(toObfuscatedChars("")), decodeStrings(toObfuscatedChars("")), decodeStrings(toObfuscatedChars(""))};
    }
}
