package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.util.ArgChecks;

/**
 * A single file name entry with its long name and attributes.
 */
public class NameEntry {

    public final String filename;
    public final String longName;
    public final FileAttributes attributes;

    // Masked text used by toString(), unmasked once at class load
    private static final String[] STRINGS = {unmask(""), unmask(""), unmask("")};

    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // --------------------- Constructors ---------------------

    /**
     * Constructs {@link NameEntry} from given filename, file longname, and file attributes
     *
     * @param filename       filename
     * @param longName       file long name
     * @param attributes     {@link FileAttributes file attributes}
     */
    public NameEntry(String filename, String longName, FileAttributes attributes) {
        ArgChecks.checkNotNull((Object) filename);
        this.filename = filename;
        ArgChecks.checkNotNull((Object) longName);
        this.longName = longName;
        ArgChecks.checkNotNull(attributes);
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return STRINGS[1] + filename +
                '\'' + STRINGS[2] + longName +
                '\'' + STRINGS[0] + attributes +
                '}';
    }
}
