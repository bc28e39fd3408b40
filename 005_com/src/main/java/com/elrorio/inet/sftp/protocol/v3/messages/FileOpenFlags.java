package com.elrorio.inet.sftp.protocol.v3.messages;

/**
 * SFTP file open flags mapped into higher-level boolean flags.
 */
public class FileOpenFlags {

    public final boolean read;
    public final boolean write;
    public final boolean append;
    public final boolean create;
    public final boolean truncate;
    public final boolean exclusively;

    // Masked text used by toString(), unmasked once at class load
    private static final String[] STRINGS = {
            unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask("")
    };

    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Constructs {@link FileOpenFlags}
     *
     * @param read            file is open for reading
     * @param write           file is open for writing
     * @param append          file is open for appending
     * @param create          file is open for creating
     * @param truncate        file is open for truncating
     * @param exclusively     file is open exclusively
     */
    public FileOpenFlags(boolean read, boolean write, boolean append, boolean create, boolean truncate, boolean exclusively) {
        this.read = read;
        this.write = write;
        this.append = append;
        this.create = create;
        this.truncate = truncate;
        this.exclusively = exclusively;
    }

    @Override
    public String toString() {
        return STRINGS[2] + read +
                STRINGS[4] + write +
                STRINGS[0] + append +
                STRINGS[5] + create +
                STRINGS[3] + truncate +
                STRINGS[1] + exclusively +
                '}';
    }
}
