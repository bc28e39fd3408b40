/*
 * Renames or moves one file to a destination path with File.renameTo. Both paths are required
 * settings, and each setter runs Assert.isValidString before storing its value. A false result
 * from renameTo becomes an IOException naming the source. On success, resultMessage is built
 * around the source path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class RenameFileAction extends AbstractAction {

    private static final String DESCRIPTION ;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] STRINGS;

    static {
        DESCRIPTION = decryptString(toXorChars(""));
        // Index 0 prefixes the failure message; index 2 and index 1 wrap the source path in the
        // success message.
        STRINGS = new String[] {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
        };
        // Two required file entries, for the source and the destination, plus the shared log
        // descriptor.
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decryptString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decryptString(toXorChars("")), true, new FileField()),
            LOG_ACTION_DESCRIPTOR
        };
    }

    private String file;
    private String destinationFile;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // The check runs before the field is assigned, and setDestinationFile does the same.
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    /**
     * Nothing is copied when renameTo returns false, for example when the destination already
     * exists or lies on another file system on some platforms. The failure surfaces only as that
     * false return, which is turned into an IOException.
     */
    protected void execute() throws Exception {
        File f = new File(file);
        boolean result = f.renameTo(new File(destinationFile));
        if (!result) {
            throw new IOException(STRINGS[0] + f.getAbsolutePath());
        }
        // The success message names only the source path, not the destination.
        resultMessage = STRINGS[2] + f.getAbsolutePath() + STRINGS[1];
    }

    // Undoes the XOR masking of the string constants.
    private static char[] toXorChars(String t) {
        char[] data = t.toCharArray();
        if (data.length == 1) data[0] ^= '^';
        return data;
    }

    private static String decryptString(char[] data) {
        int ofs = 0;
        for (int i = 0, len = data.length; len > i; i++) {
            int c;
            switch ((i) % 5) {
                case 0: c = 'j'; break;
                case 1: c = '\u001f'; break;
                case 2: c = 'N'; break;
                case 3: c = 'G'; break;
                default: c = '^'; break;
            }
            data[ofs++] = (char)(data[i] ^ c);
        }
        return new String(data).intern();
    }
}
