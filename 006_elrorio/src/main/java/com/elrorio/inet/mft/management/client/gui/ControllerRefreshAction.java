/*
 * Wraps a refresh of a ConfigurationController in a context action, so triggering it calls the
 * owner's refresh; its two text resource keys are derived once at class load by the XOR routines
 * below.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ControllerRefreshAction extends ContextAction {
    private static final String[] TEXT_KEYS = new String[]{decodeString(decodeChars("")),
                                                           decodeString(decodeChars(""))};

    private final ConfigurationController owner;

    public ControllerRefreshAction(EventContext context, ConfigurationController owner) {
        // TEXT_KEYS[0] and TEXT_KEYS[1] are passed to ContextAction in that order.
        super(context, TEXT_KEYS[0], TEXT_KEYS[1]);
        // The owner must be non-null because actionPerformed calls into it.
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.refresh();
    }

    /**
     * Only a single-character input gets a pre-XOR with 0x2c.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x2c);
        return chars;
    }

    /**
     * Key per index modulo 5 is 13, 93, 89, 51, 44; chars are changed in place and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            switch(i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 13);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 93);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 89);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 51);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 44);
            }
        }
        return (new String(chars)).intern();
    }
}
