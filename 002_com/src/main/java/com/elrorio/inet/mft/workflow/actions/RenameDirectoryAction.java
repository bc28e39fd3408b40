package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

/**
 * An action that renames a directory.
 *
 */
public class RenameDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String directory;
    private String destination;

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
     * Returns the directory to rename.
     *
     * @return the directory to rename.
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets the directory to rename.
     *
     * @param directory the directory to rename. Must not be<code>null</code> or
     *                  empty.
     */
    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    /**
     * Returns the destination directory.
     *
     * @return the destination directory.
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Sets the destination directory.
     *
     * @param destination the destination directory. Must not be <code>null</code>
     *                    or empty.
     */
    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    /**
     * Executed the action.
     *
     * @throws Exception if the action fails.
     */
    protected void execute() throws Exception {
        File fileObj = new File(directory);
        if (!fileObj.renameTo(new File(destination))) {
            throw new IOException(new StringBuffer()
                    .append(strings[2])
                    .append(fileObj.getAbsolutePath())
                    .toString());
        }
        resultMessage = new StringBuffer()
                .append(strings[1])
                .append(fileObj.getAbsolutePath())
                .append(strings[0])
                .toString();
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 84;
        }
        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
