/*
 * Renames or moves one directory to a destination path with File.renameTo. Both paths are required
 * settings, and each setter runs Assert.isValidString before storing its value. execute turns a
 * false result from renameTo into an IOException naming the source. On success it leaves a message
 * built around the source path in resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class RenameDirectoryAction extends AbstractAction {

    /**
     * The three constants are assigned in the static block below, in the order DESCRIPTION,
     * STRINGS, then DESCRIPTORS.
     */
    private static final String DESCRIPTION ;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] STRINGS;

    static {
        DESCRIPTION = decryptString(toXorChars(""));
        // Index 0 and index 2 wrap the source path in the success message; index 1 prefixes it in
        // the failure message.
        STRINGS = new String[] {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
        };
        // Two required directory entries, for the source and the destination, plus the shared log
        // descriptor.
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decryptString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decryptString(toXorChars("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
        };
    }

    private String directory;
    private String destination;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Validation runs before the assignment, so the field is set only after the check has run.
     */
    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    /**
     * renameTo reports failure only through a false return, for example when the target already
     * exists or lies on another file system on some platforms. Nothing is copied or retried; the
     * false result becomes an IOException, and resultMessage is left unset.
     */
    protected void execute() throws Exception {
        File sourceDir = new File(directory);
        boolean result = sourceDir.renameTo(new File(destination));
        if (!result) {
            throw new IOException(STRINGS[1] + sourceDir.getAbsolutePath());
        }
        // The message names only the source path; the destination does not appear in it.
        resultMessage = STRINGS[0] + sourceDir.getAbsolutePath() + STRINGS[2];
    }

    // Undoes the XOR masking of the string constants.
    private static char[] toXorChars(String t) {
        char[] data = t.toCharArray();
        if (data.length == 1) data[0] ^= 'o';
        return data;
    }

    private static String decryptString(char[] data) {
        int ofs = 0;
        for (int i = 0, len = data.length; len > i; i++) {
            int c;
            switch ((i) % 5) {
                case 0: c = 'Z'; break;
                case 1: c = '7'; break;
                case 2: c = '\033'; break;
                case 3: c = ']'; break;
                default: c = 'o'; break;
            }
            data[ofs++] = (char)(data[i] ^ c);
        }
        return new String(data).intern();
    }
}
