/*
 * Prints a configured message to standard output when the workflow runs and also stores it as the
 * action's result message. The single memo property and the description are static constants,
 * built at class load by unmask and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class SystemOutAction
        extends AbstractAction {
    private static final String DESCRIPTION = decode(unmask(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(unmask("")), true, new MemoField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String message;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * If setMessage was never called, the message is null: println writes the text null and
     * resultMessage stays null.
     */
    protected void execute()
            throws Exception {
        System.out.println(message);
        resultMessage = message;
    }

    // Reverses the masking applied to the class's string constants.
    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        // Only one-character inputs are changed here, by XOR with 0x4c.
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with the key for its index modulo 5, so indexes 1, 2 and 6 all
     * use 19. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
