/*
 * Pairs a name and a content value, both held as byte arrays, with a FileAttributes2. The byte
 * constructor null-checks and stores the arrays as given. The string constructor turns both
 * strings into bytes with StringTools.encode using strings[0]. The FileInfo constructor feeds the
 * name, the formatted text of the FileInfo and new attributes into the string constructor. getName
 * and getContent decode the bytes again with strings[0] on every call, and toString joins labels
 * with both decoded values and the attributes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;

public class FileEntry3 {

    /**
     * Stored and returned without copying, so a caller that changes the array changes this entry.
     */
    private final byte[] nameBytes;
    private final byte[] contentBytes;
    private final FileAttributes2 fileInfo;

    /**
     * strings[0] is the second argument to StringTools.encode and decode; strings[1], strings[3]
     * and strings[2] are the labels in toString.
     */
    private final static String[] strings = new String[]{
            decryptString(prepareKey("")),
            decryptString(prepareKey("")),
            decryptString(prepareKey("")),
            decryptString(prepareKey(""))
    };

    public FileEntry3(byte[] nameBytes, byte[] contentBytes, FileAttributes2 fileInfo) {
        Assert.notNull(nameBytes);
        this.nameBytes = nameBytes;

        Assert.notNull(contentBytes);
        this.contentBytes = contentBytes;

        Assert.notNull(fileInfo);
        this.fileInfo = fileInfo;
    }

    public FileEntry3(String name, String content, FileAttributes2 fileInfo) {
        // Name and content are encoded with the same strings[0] that getName and getContent use to
        // decode them.
        nameBytes = StringTools.encode(name, strings[0]);
        contentBytes = StringTools.encode(content, strings[0]);

        Assert.notNull(fileInfo);
        this.fileInfo = fileInfo;
    }

    public FileEntry3(FileInfo fileInfo) {
        // Content is the text FileInfoTextFormat produces, and the attributes are derived from the
        // same FileInfo.
        this(
                fileInfo.getName(),
                new FileInfoTextFormat().format(fileInfo),
                new FileAttributes2(fileInfo)
        );
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    public String getName() {
        // Decodes on each call, so every call returns a new String built from the stored bytes.
        return StringTools.decode(nameBytes, strings[0]);
    }

    public byte[] getContentBytes() {
        return contentBytes;
    }

    public String getContent() {
        return StringTools.decode(contentBytes, strings[0]);
    }

    public FileAttributes2 getFileInfo() {
        return fileInfo;
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // Output order is strings[1], name, strings[3], content, strings[2], then the attributes'
        // own text.
        stringBuffer.append(strings[1]);
        stringBuffer.append(getName());
        stringBuffer.append(strings[3]);
        stringBuffer.append(getContent());
        stringBuffer.append(strings[2]);
        stringBuffer.append(fileInfo);
        return stringBuffer.toString();
    }

    // Decodes the XOR-masked string constants.
    private static char[] prepareKey(final String str) {
        final char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            // Only a one-character input is changed here, XORed with 15.
            strChars[0] ^= 15;
        }
        return strChars;
    }

    private static String decryptString(final char[] strChars) {
        int length = strChars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            // Positions 2 and 3 share mask 43; for example, index 8 gives 8 % 5 = 3, so mask 43.
            switch (i % 5) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 15;
                    break;
            }
            strChars[i] = (char) (strChars[i] ^ mask);
        }
        return new String(strChars).intern();
    }
}
