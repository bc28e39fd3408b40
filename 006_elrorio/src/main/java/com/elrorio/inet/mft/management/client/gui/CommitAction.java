/*
 * A context action that, when performed, calls updateSelectedNode on the ActionTarget it was built
 * with and does nothing else; its title and tooltip are static strings built once by decodeString
 * over decodeChars and handed to the ContextAction superclass.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class CommitAction extends ContextAction {

    private static final String title;
    private static final String tooltip = decodeString(decodeChars(""));
    /**
     * Set only in the constructor, after Assert.notNull has rejected a null target.
     */
    private ActionTarget panel;

    public CommitAction(EventContext eventContext, ActionTarget panel) {
        super(eventContext, title, tooltip);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.updateSelectedNode();
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0xf);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        // Each char is XORed with one of five keys, picked by its index modulo 5, so the key
        // pattern repeats every five chars; decodeChars applies an extra XOR only to one-char
        // inputs; intern makes equal results share one instance.
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 85 : i % 5 == 1 ? 66 : i % 5 == 2 ? 'j' : i % 5 == 3 ? 'z' : 15));
        }
        return new String(chars).intern();
    }
    static {
        title = decodeString(decodeChars(""));
    }
}
