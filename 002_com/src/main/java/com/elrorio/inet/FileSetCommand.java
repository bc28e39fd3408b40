/*
 * Represents a command that carries an array of FileEntry2 objects along with the session and
 * secret handed to AbstractCommand, and dispatches itself to a CommandVisitor3 through accept.
 * getParametersString joins the command id and each entry's string form into one summary.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class FileSetCommand extends AbstractCommand {

    private final FileEntry2[] files;

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public FileSetCommand(Session session, long secret, FileEntry2[] files) {
        super(session, secret);
        Assert.notNull(files);
        // Null is rejected, but the array is stored as passed and getFiles returns that same
        // reference, so changes the caller makes to it are seen here.
        this.files = files;
    }

    public FileEntry2[] getFiles() {
        return files;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer(strings[1]).append(id);
        sb.append(strings[2]);
        for (int i = 0; i < files.length; i++) {
            // Every entry after the first is preceded by a separator append, and each entry is
            // rendered through its own toString.
            if (i > 0)
                sb.append("");
            sb.append(files[i]);
        }
        sb.append("");
        return sb.toString();
    }

    /**
     * The cast requires a CommandVisitor3; any other handler type raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandVisitor3) handler).handle(this);
    }

    /**
     * Doctor the input text a little bit to hide the real strings
     */
    private static char[] decodeChars(String raw) {
        char[] charArray = raw.toCharArray();
        // For a single character the net effect with the index-0 key 0x74 is an XOR with 0x51 ^
        // 0x74 = 0x25.
        if (charArray.length == 1)
            charArray[0] ^= 0x51;
        return charArray;
    }

    /**
     * Transform the doctored input text into an interned string.
     */
    private static String decodeString(char[] encChars) {
        for (int i = 0, len = encChars.length; i < len; i++) {
            int xorKey;
            // The key is chosen by index modulo 5; for example, index 3 uses 0x22 and index 8 uses
            // it again.
            switch (i % 5) {
                case 0:
                    xorKey = 0x74;
                    break;
                case 1:
                    xorKey = 0x7a;
                    break;
                case 2:
                    xorKey = 0x57;
                    break;
                case 3:
                    xorKey = 0x22;
                    break;
                default:
                    xorKey = 0x51;
                    break;
            }
            encChars[i] ^= xorKey;
        }
        return new String(encChars).intern();
    }

}
