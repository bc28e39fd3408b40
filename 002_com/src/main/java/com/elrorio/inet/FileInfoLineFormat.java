/*
 * Turns a FileInfo into one text line and back. format writes prefixed fields for inode, type,
 * length, modification time and permissions, then a tab, the name and LINE_END. parse splits such
 * a line at its last tab and maps each field back onto a new FileInfo by its prefix. Both methods
 * keep no state between calls, and parse matches prefixes by String identity, which is why decode
 * interns every string it builds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

public final class FileInfoLineFormat implements FileInfoFormat {

    public static final String EMPTY             = "";
    public static final String TAB               = "\t";
    public static final String LINE_END          = decode(
        xorSeed(""));
    public static final String FILE_TYPE_KEY     = "";
    public static final String DIRECTORY_TYPE_KEY = "";
    public static final String LENGTH_KEY        = "";
    public static final String INODE_KEY         = "";
    public static final String MODIFIED_TIME_KEY = "";
    public static final String PERMISSION_KEY    = decode(
        xorSeed(""));
    public static final String MODE_KEY          = "";
    public static final String READ_ONLY_VALUE   = decode(
        xorSeed(""));
    public static final String WRITE_ONLY_VALUE  = decode(
        xorSeed(""));
    public static final String READ_WRITE_VALUE  = decode(
        xorSeed(""));
    public static final String NO_ACCESS_VALUE   = decode(
        xorSeed(""));
    public static final int    FIELD_COUNT       = 3;

    /**
     * Decoded texts used by parse: strings[0] sets the minimum line length and strings[1] is the
     * message for a rejected line.
     */
    private static final String strings[] = new String[] {

        decode(xorSeed("")),
        decode(xorSeed(""))
    };

    public String format(FileInfo info) {

        Assert.notNull(info);
        StringBuffer buffer = new StringBuffer(EMPTY);
        // The inode field always comes first. A '-' entry adds the file-type marker and its
        // length, a 'd' entry adds only the directory marker, and any other type writes neither,
        // so parse leaves such a type unset.
        buffer.append(new PrefixedValue(INODE_KEY, info.getInode()));
        if(info.getType() == '-') {
            PrefixedValue p = new PrefixedValue(FILE_TYPE_KEY);
            buffer.append(p);
            buffer.append(new PrefixedValue(LENGTH_KEY, info.getLength()));
        }
        else if(info.getType() == 'd') {
            PrefixedValue p = new PrefixedValue(DIRECTORY_TYPE_KEY);
            buffer.append(p);
        }
        buffer.append(new PrefixedValue(MODIFIED_TIME_KEY, info.getModificationTime()));
        // Permissions are written only when the FileInfo says they can be updated. The four
        // readable/writable combinations map to four distinct values; for example, readable but
        // not writable gives READ_ONLY_VALUE.
        if(info.canUpdatePermissions()) {

            if(info.isReadable() && info.isWritable()) {

                buffer.append(new PrefixedValue(PERMISSION_KEY,
                                                 READ_WRITE_VALUE));
            }
            else if(info.isReadable()) {

                buffer.append(new PrefixedValue(PERMISSION_KEY,
                                                 READ_ONLY_VALUE));
            }
            else if(info.isWritable()) {

                buffer.append(new PrefixedValue(PERMISSION_KEY,
                                                 WRITE_ONLY_VALUE));
            }
            else {

                buffer.append(new PrefixedValue(PERMISSION_KEY,
                                                 NO_ACCESS_VALUE));
            }
        }
        // The name goes after a tab so parse can find it with lastIndexOf. A name that itself
        // holds a tab comes back only as the text after its last tab.
        buffer.append(TAB);
        buffer.append(info.getName());
        buffer.append(LINE_END);

        return buffer.toString();
    }

    public FileInfo parse(String line) {

        Assert.notNull(line);
        // Rejects, with the strings[1] message, a line that lacks the leading or trailing marker,
        // has no tab after its first character, or is not longer than strings[0] plus one
        // character.
        Assert.isTrue(line.startsWith(EMPTY), strings[1]);
        Assert.isTrue(line.endsWith(LINE_END), strings[1]);
        Assert.greater(line.indexOf(TAB), 0L, strings[1]);
        Assert.greater(line.length(), strings[0].length() + 1, strings[1]);
        int    i = line.lastIndexOf(TAB);
        // The name runs from just after the last tab up to the start of LINE_END. Everything
        // between the leading marker and that tab is the field list.
        String name = line.substring(i + 1, line.length() - LINE_END.length());
        String fields = line.substring(EMPTY.length(), i);
        FileInfo info = new FileInfo();
        info.setName(name);
        for (int j = 0; j < fields.length(); j++) {
            PrefixedValue field = PrefixedValue.parse(fields, j);
            // Prefixes are compared with ==, so a branch matches only when PrefixedValue.parse
            // hands back the very same String instance as the constant. An unmatched prefix falls
            // through and its field is ignored.
            if(field.getPrefix() == FILE_TYPE_KEY) {
                info.setType('-');
            }
            else if(field.getPrefix() == DIRECTORY_TYPE_KEY) {
                info.setType('d');
            }
            else if(field.getPrefix() == LENGTH_KEY) {
                // A length or time that is not a valid number throws NumberFormatException out of
                // parse, and the inode must also fit in an int.
                info.setLength(Long.parseLong(field.getValue()));
            }
            else if(field.getPrefix() == INODE_KEY) {
                info.setInode(Integer.parseInt(field.getValue()));
            }
            else if(field.getPrefix() == MODIFIED_TIME_KEY) {
                info.setModificationTime(Long.parseLong(field.getValue()));
            }
            else if(field.getPrefix() == PERMISSION_KEY) {
                // A permission value other than the four known ones leaves readable and writable
                // as the new FileInfo set them.
                if(field.getValue().equals(READ_WRITE_VALUE)) {
                    info.setReadable(true);
                    info.setWritable(true);
                }
                else if(field.getValue().equals(READ_ONLY_VALUE)) {
                    info.setReadable(true);
                    info.setWritable(false);
                }
                else if(field.getValue().equals(WRITE_ONLY_VALUE)) {
                    info.setReadable(false);
                    info.setWritable(true);
                }
                else if(field.getValue().equals(NO_ACCESS_VALUE)) {
                    info.setReadable(false);
                    info.setWritable(false);
                }
            }
            // Finds the next separator at or after j. On -1 parsing stops; otherwise the for
            // loop's j++ moves one past it before the next field is parsed.
            if((j = fields.indexOf(EMPTY, j)) != -1)
            {
                continue;
            }
            else {
                break;
            }
        }

        return info;
    }

    private static char[] xorSeed(String seed) {

        char[] chars        = seed.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 4);
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {

        int j = chars.length;
        for (int i = 0; j > i; ++i) {
            char ch = chars[i];
            int  key = 0;
            switch (i % 5) {
                case 0:
                    key = 0x26;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 0x3b;
                    break;
                case 3:
                    key = 0x36;
                    break;
                case 4:
                    key = 4;
                    break;
            }
            ch = (char)(ch ^ key);
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
