package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

/**
 * An action that renames a file.
 *
 */
public class RenameFileAction extends AbstractAction {

    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(toChars("")), true, new FileField()),
            new PropertyDescriptor(decode(toChars("")), true, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String file;
    private String destinationFile;

    /**
     * Returns the property descriptors of this action.
     *
     * @return the descriptor array.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Returns a short description of this action as a single line of string.
     *
     * @return a short descrpition of this action.
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the file to rename.
     *
     * @return the file to rename.
     */
    public String getFile() {
        return file;
    }

    /**
     * Sets the file to rename.
     *
     * @param file the file to rename. Must not be <code>null</code> or empty.
     */
    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    /**
     * Returns the path of the destination file.
     *
     * @return the path of the destination file.
     */
    public String getDestinationFile() {
        return destinationFile;
    }

    /**
     * Sets the path of the destination file.
     *
     * @param destinationFile the path of the destination file. Must not be<code>null</code> or empty.
     */
    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    /**
     * Executed the action.
     *
     * @throws Exception if the action fails.
     */
    protected void execute() throws Exception {
        File source = new File(file);
        if (!source.renameTo(new File(destinationFile))) {
            throw new IOException(new StringBuffer()
                    .append(strings[0])
                    .append(source.getAbsolutePath())
                    .toString());
        }
        resultMessage = new StringBuffer()
                .append(strings[1])
                .append(source.getAbsolutePath())
                .append(strings[2])
                .toString();
    }

    private static char[] toChars(String str) {
        char[] cs = str.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 44;
        }
        return cs;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 44;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return (new String(cs)).intern();
    }

}
