/*
 * Copies a directory tree as a workflow action. The setters store the source directory, the
 * destination and a copy mode, and execute passes them to FileOperations.copyDirectoryTree. The
 * mode decides whether the directory itself or only its contents are copied. Afterwards
 * resultMessage is built around the source's absolute path, and all text constants come from
 * toChars and decode at class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CopyDirectoryAction extends AbstractAction {

    private static final String CONTENTS = decode(toChars(""));
    private static final String DESCRIPTION = decode(toChars(""));
    /**
     * Declared before DESCRIPTORS so the choice field receives initialised values rather than
     * null.
     */
    private static final String DIRECTORY_AND_CONTENTS = decode(toChars(""));
    private static final String[] MESSAGES = {
        decode(toChars("")),
        decode(toChars(""))};
    
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()), 
        new PropertyDescriptor(decode(toChars("")), true, 
            new DirectoryField()),
        new PropertyDescriptor(decode(toChars("")), true, 
            new ChoiceField(new String[] {
                DIRECTORY_AND_CONTENTS, CONTENTS})),
        AbstractAction.LOG_ACTION_DESCRIPTOR};

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Holds a mode from the choice field, stored without validation; any value other than
     * DIRECTORY_AND_CONTENTS, including null, selects the contents-only copy.
     */
    private String copy;
    private String destinationDirectory;
    private String directory;
    
    public String getCopy() {
        return copy;
    }

    public void setCopy(String copy) {
        this.copy = copy;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
    	Assert.isValidString(destinationDirectory);
    	
        this.destinationDirectory = destinationDirectory;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
    	Assert.isValidString(directory);
    	
        this.directory = directory;
    }

    protected void execute() throws Exception {
        File source = new File(directory);
        File destinationDirectory = new File(this.destinationDirectory);
        // Calling equals on the constant instead of on copy means a null mode yields false rather
        // than throwing.
        boolean copyDirectory = DIRECTORY_AND_CONTENTS.equals(copy);
        (new FileOperations()).copyDirectoryTree(source, 
            destinationDirectory, copyDirectory);
        // Set only after copyDirectoryTree returns normally; if the copy throws, the exception
        // leaves execute and this line is skipped.
        resultMessage = MESSAGES[1] + source.getAbsolutePath() 
            + MESSAGES[0];
    }

    // Prepares a stored constant for decoding
    private static char[] toChars(String s) {
        // Only a one-character literal gets this mask on index 0, while longer or empty strings
        // pass through unchanged.
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x10;
        }
        return cs;
    }

    // Restores a stored constant with a repeating XOR key
    private static String decode(char[] cs) {
        // The key cycles with the index mod 5, so index 9 uses 9 % 5 = 4 and the default key 16;
        // characters are overwritten in the array passed in.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 16;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
