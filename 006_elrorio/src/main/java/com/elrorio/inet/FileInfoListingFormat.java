/*
 * Turns a FileInfo into one line of text and back. format writes a leading tag and then a series
 * of TaggedValue fields: inode, a type tag, length for regular files, modification time, and a
 * permission field when permissions can be updated. After those come a tab, the name and the line
 * terminator. parse checks that framing, takes the name after the last tab, and walks the field
 * section with TaggedValue.parse. It compares each prefix with the tag constants by reference, so
 * parsing depends on those constants being the same instances that TaggedValue returns.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

/**
 * <code>FileInfoListingFormat</code> provides string parsing and formatting for
 * file info entries.
 * @see FileInfoFormat
 */
public final class FileInfoListingFormat implements FileInfoFormat {

    public static final String inodeTag = "";

    /**
     * Separates the tagged fields from the name. parse splits the line at the last occurrence.
     */
    public static final String fieldSeparator = "\t";

    public static final String lineTerminator;

    public static final String lengthTag = "";

    public static final String directoryTypeTag = "";

    public static final String modificationTimeTag = "";

    public static final String regularFileTypeTag = "";

    public static final String blankTag = "";

    public static final String permissionTag;

    public static final String spareTag = "";

    public static final String readOnlyTag;


    public static final int tagCount = 3;

    public static final String writeOnlyTag;

    public static final String readWriteTag;

    public static final String noAccessTag;

    private static final String[] encodedStrings;

    static {
        // Index 0 holds the error message for every framing check in parse, and the length of
        // index 1 sets the minimum line length.
        String[] strings = new String[2];
        permissionTag = decode(toChars(""));
        noAccessTag = decode(toChars(""));
        readWriteTag = decode(toChars(""));
        readOnlyTag = decode(toChars(""));
        lineTerminator = decode(toChars(""));
        writeOnlyTag = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        encodedStrings = strings;
    }


    /**
     * Generate a formatted string representing a fileInfo instance
     * @param fileInfo the file info to format
     * @return the formatted file info
     */
    public String format(final FileInfo fileInfo) {
        Assert.notNull(fileInfo);
        final StringBuffer builder = new StringBuffer(spareTag);

        builder.append(new TaggedValue(inodeTag, fileInfo.getInode()));

        // Only types '-' and 'd' add a type tag, and only '-' adds a length. Any other type writes
        // neither.
        if (fileInfo.getType() == '-') {
            builder.append(new TaggedValue(regularFileTypeTag));
            builder.append(new TaggedValue(lengthTag, fileInfo.getLength()));
        } else if (fileInfo.getType() == 'd') {
            builder.append(new TaggedValue(directoryTypeTag));
        }

        builder.append(new TaggedValue(modificationTimeTag, fileInfo.getModificationTime()));

        // The four permission values stand one-to-one for the readable/writable pair, and parse
        // maps them back the same way.
        if (fileInfo.canUpdatePermissions()) {
            if (fileInfo.isReadable() && fileInfo.isWritable()) {
                builder.append(new TaggedValue(permissionTag, readWriteTag));
            } else if (fileInfo.isReadable()) {
                builder.append(new TaggedValue(permissionTag, readOnlyTag));
			} else if (fileInfo.isWritable()) {
	            builder.append(new TaggedValue(permissionTag, writeOnlyTag));
            } else {
                builder.append(new TaggedValue(permissionTag, noAccessTag));
            }
        }

        builder.append(fieldSeparator);
	    // The name is written last, after the separator, so parse can locate it with lastIndexOf.
	    builder.append(fileInfo.getName());
        builder.append(lineTerminator);
        return builder.toString();
    }

    /**
     * Parse a formatted string representing a fileInfo instance
     *
     */
    public FileInfo parse(final String value) {
        Assert.notNull(value);
        // Each framing check fails through Assert with the same message. The checks are: a missing
        // leading tag, a missing terminator, no separator past index 0, or a line that is too
        // short.
        Assert.isTrue(value.startsWith(spareTag), encodedStrings[0]);
        Assert.isTrue(value.endsWith(lineTerminator), encodedStrings[0]);
	    Assert.greater(value.indexOf(fieldSeparator), 0L, encodedStrings[0]);
	    Assert.greater(value.length(), encodedStrings[1].length() + 1, encodedStrings[0]);
        // The name runs from just past the last separator to the start of the terminator. The
        // field section runs from the end of the leading tag up to that separator.
        final int fieldIndex = value.lastIndexOf(fieldSeparator);
        final String name = value.substring(fieldIndex + 1, value.length() - lineTerminator.length());
        final String data = value.substring(spareTag.length(), fieldIndex);
        final FileInfo fileInfo = new FileInfo();
        fileInfo.setName(name);

        // Each pass parses the field at i, then moves i to the next occurrence of spareTag at or
        // after i, and the for increment steps past it. The loop ends when no occurrence is found
        // or the section is used up.
        for (int i = 0; i < data.length(); i++) {
			TaggedValue part = TaggedValue.parse(data, i);
	        // The == comparisons match only the very instance held in the constant. A prefix that
	        // matches no constant is skipped without error.
	        if (part.getPrefix() == regularFileTypeTag) {
                fileInfo.setType('-');
			} else if (part.getPrefix() == directoryTypeTag) {
                fileInfo.setType('d');
			} else if (part.getPrefix() == lengthTag) {
                // A non-numeric value makes parseLong or parseInt throw NumberFormatException out
                // of parse.
                fileInfo.setLength(Long.parseLong(part.getValue()));
			} else if (part.getPrefix() == inodeTag) {
                fileInfo.setInode(Integer.parseInt(part.getValue()));
			} else if (part.getPrefix() == modificationTimeTag) {
                fileInfo.setModificationTime(Long.parseLong(part.getValue()));
			} else if (part.getPrefix() == permissionTag) {
                // An unrecognized permission value leaves the readable and writable flags as the
                // new FileInfo had them.
                if (part.getValue().equals(readWriteTag)) {
                    fileInfo.setReadable(true);
                    fileInfo.setWritable(true);
	            } else if (part.getValue().equals(readOnlyTag)) {
	                fileInfo.setReadable(true);
	                fileInfo.setWritable(false);
	            } else if (part.getValue().equals(writeOnlyTag)) {
	                fileInfo.setReadable(false);
	                fileInfo.setWritable(true);
	            } else if (part.getValue().equals(noAccessTag)) {
	                fileInfo.setReadable(false);
	                fileInfo.setWritable(false);
	            }
            }

            i = data.indexOf(spareTag, i);
            if (i == -1) {
                break;
            }
        }

        return fileInfo;
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character input gets an extra XOR with the constant that decode uses at every
        // fifth position.
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string and interns the result
    private static String decode(char[] chars) {
        // One of five keys is chosen by index mod 5 and XORed in place. The result is interned, so
        // the == checks in parse can succeed.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
