/*
 * Carries the old name, new name and directory of a rename and passes itself to a listener's
 * renameFile callback. toString joins the three values with labels from a static table that is
 * built once when the class loads.
 */
package com.elrorio.inet.ftp;

public class FtpRenameFileEvent extends FtpEvent {
    private String oldName;
    private String newName;
    private String path;

    public FtpRenameFileEvent(Object source, String oldName, String newName, String path) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    @Override
    public void accept(FtpListener listener) {
        // A null listener is skipped silently, so dispatching to no listener does nothing instead
        // of throwing.
        if (listener == null) {
            return;
        }
        listener.renameFile(this);
    }

    public String getPath() {
        return path;
    }
    
    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    @Override
    public String toString() {
        // Output order is label 1, old name, label 2, new name, label 0, path.
        return strings[1] + oldName + strings[2] + newName + strings[0] + path;
    }
    private static final String[] strings;
    static {
        String[] strs = new String[3];
        String str = "";
        int mask = -1;
        // Mask -1 sends the first pass to the default branch, which fills index 0; masks 1 and 0
        // then fill indexes 1 and 2, and mask 2 ends the loop, dropping that last pass's result.
        strZZ: while (true) {
            char[] chars = str.toCharArray();
            char[] charsZZ = chars;
            int lenZZ = charsZZ.length;
            for (int iZZ = 0; lenZZ > iZZ; iZZ++) {
                // Each character is XORed with the character at position i mod 5 of the key, so
                // the key repeats over longer strings.
                charsZZ[iZZ] ^= "\u0019V*,m".charAt(iZZ%5);
            }
            str = (new String(charsZZ)).intern();
            switch (mask) {
            default:
                strs[0] = str;
                str = "";
                mask = 1;
                continue strZZ;
            case 0:
                strs[2] = str;
                str = "";
                mask = 2;
                continue strZZ;
            case 1:
                strs[1] = str;
                str = "";
                mask = 0;
                continue strZZ;
            case 2:
                break strZZ;
            }
        }
        strings = strs;
    }
}
