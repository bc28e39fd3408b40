/*
 * Deletes one configured file path as a workflow step. setFile validates the path with Assert
 * before storing it. execute turns the path into a File and asks the file system to delete it. On
 * success it writes a result message around the absolute path, and on failure it throws. The
 * static initializer builds the description, the message fragments and the property descriptors
 * once at class load, passing each literal through toXorChars and then xorDecode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class DeleteFileAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    /**
     * Message fragments read by execute: index 0 starts the failure text, and indexes 2 and 1 go
     * before and after the path in the success text.
     */
    private static final String[] decodedStrings;


    public DeleteFileAction() {
    }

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
        // The check runs before the assignment, so a value rejected by Assert.isValidString never
        // replaces the path that was stored before.
        Assert.isValidString(file);
        this.file = file;
    }

    protected void execute() throws Exception {
        File toDelete = new File(file);
        // File.delete reports failure by returning false instead of throwing, whether the file is
        // missing, is a non-empty directory or is locked, so the false result is turned into an
        // IOException carrying the absolute path.
        if (!toDelete.delete()) {
            throw new IOException(decodedStrings[0] + toDelete.getAbsolutePath());
        } else {
            resultMessage = decodedStrings[2] + toDelete.getAbsolutePath() + decodedStrings[1];
            return;
        }
    }

    static {
        String[] strings = new String[3];
        DESCRIPTION = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        decodedStrings = strings;
        // One FileField property flagged true, followed by the LOG_ACTION_DESCRIPTOR inherited
        // from AbstractAction.
        DESCRIPTORS = (new PropertyDescriptor[] {
            new PropertyDescriptor(xorDecode(toXorChars("")), true, new FileField()), LOG_ACTION_DESCRIPTOR
        });
    }
    
    /**
     * Copies the text into a new char array. Only a one-character input has its character XORed
     * here; longer input passes through unchanged for xorDecode to transform.
     */
    private static char[] toXorChars(final String xorText) {
        final char[] xorChars = xorText.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] = (char) (xorChars[0] ^ 0x11);
        }
        return xorChars;
    }

    /**
     * XORs each character in place with one of five constants, chosen by index mod 5 in the switch
     * below. For example, index 7 gives 7 % 5 = 2 and uses the case 2 constant, and index 10 wraps
     * back to case 0. A one-character input therefore gets two XORs: one from toXorChars and one
     * from the case 0 constant here.
     */
    private static String xorDecode(final char[] xorChars) {
        int messageLength = xorChars.length;
        int messageCharIndex = 0;
        while (messageCharIndex < messageLength) {
            int modulus = messageCharIndex % 5;
            int decodeConstant;
            switch (modulus ) {
                case 0: {
                    decodeConstant = 0x49;
                    break;
                }
                case 1: {
                    decodeConstant = 0x09;
                    break;
                }
                case 2: {
                    decodeConstant = 0x1C;
                    break;
                }
                case 3: {
                    decodeConstant = 0x6E;
                    break;
                }
                default: {
                    decodeConstant = 0x11;
                }
            }
            xorChars[messageCharIndex] = (char) (xorChars[messageCharIndex] ^ decodeConstant);
            messageCharIndex++;
        }
        // Interning makes equal decoded strings share one String instance.
        return new String(xorChars).intern();
    }

   
}
