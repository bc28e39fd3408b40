/*
 * Moves one file into a destination directory as a workflow action. setFile and
 * setDestinationDirectory pass their values to Assert.isValidString and store the paths. execute
 * wraps them in File objects, hands them to FileCopier.move and then sets a result message naming
 * the original file. The static initializer sets the description, the property descriptors and the
 * two message parts before any instance exists.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class MoveFileAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    // parts of the result message
    private static final String[] STRINGS;

    static {
        final String[] strings = decodeStrings(new String[]{
            "",
            "",
            "",
            "",
            "",
        });
        DESCRIPTION = strings[0];
        STRINGS = new String[]{strings[3], strings[4]};
        // The source is described by a FileField and the destination by a DirectoryField, followed
        // by the inherited logging descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(strings[1], true,
                new FileField()),
            new PropertyDescriptor(strings[2], true,
                new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
        };
    }

    private String file;
    private String destinationDirectory;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // Both fields start as null; calling execute before the setters makes new File throw
        // NullPointerException.
        final File originalFile = new File(file);
        final File destinationDirectory = new File(this.destinationDirectory);
        final FileCopier fileCopier = new FileCopier();

        fileCopier.move(originalFile, destinationDirectory);
        // The message is STRINGS[0], then the original file's absolute path, then STRINGS[1]. The
        // path is resolved against the working directory without touching the file, so it stays
        // valid after the move.
        resultMessage = STRINGS[0] + originalFile.getAbsolutePath() + STRINGS[1];
    }

    /**
     * XORs each character with one of five masks picked by index modulo 5 and interns the result;
     * the output array has the same length and order as the input.
     */
    private static String[] decodeStrings(String[] encodedStrings) {
        String[] decoded = new String[encodedStrings.length];
        for (int i = 0, encodedStringsLength = encodedStrings.length; i < encodedStringsLength; i++) {
            char[] chars = toChars(encodedStrings[i]);
            for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 0x54;
                        break;
                    case 1:
                        mask = 0x12;
                        break;
                    case 2:
                        mask = 0x58;
                        break;
                    case 3:
                        mask = 0x23;
                        break;
                    default:
                        mask = 0x45;
                }
                chars[j] ^= mask;
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        // When the input is exactly one character long it gets the index-4 mask here and the
        // index-0 mask later, while longer strings get one mask per character.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x45);
        }
        return chars;
    }

}
