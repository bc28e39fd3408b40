/*
 * A Swing action named by a string resource. When triggered, it asks HttpConfigurationPanel for
 * the controller panel's default configuration and repopulates that panel's languages from it.
 * Both steps go through static helpers on the panel class, which receive the controller
 * explicitly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction2 extends AbstractAction {

    /**
     * Guaranteed non-null by the constructor's assertion; it is the panel that gets repopulated.
     */
    private final HttpConfigurationPanel controller;
    private static final String lookupKey = decodeString(toXorChars(""));

    public RefreshAction2(EventContext context, HttpConfigurationPanel controller) {
        super((new StringResource(context, lookupKey)).toString());
        Assert.notNull(controller);
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The default configuration is fetched fresh on each trigger, so repeated clicks
        // repopulate from it again instead of from the current state.
        HttpConfigurationPanel.populateLanguages(controller, HttpConfigurationPanel.getDefaultConfiguration(controller));
    }

    /**
     * Only a one-character input is altered, by XOR with 0x10.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    /**
     * XORs each char in place with keys cycling by index mod 5 through 71, 73, 63, 56, 16; index
     * 4, for example, uses 16. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
