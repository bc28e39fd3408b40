/*
 * A Swing action, labeled through StringResource with the given context, that resets the owning
 * WebDavConfigPanel: it reads the panel's default configuration through a static helper and passes
 * it straight to the static setLanguages. Both helpers take the owner explicitly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PolicyBuilder extends AbstractAction {

    private final WebDavConfigPanel owner;
    private static final String label = decodeString(decodeChars(""));

    public PolicyBuilder(EventContext eventContext, WebDavConfigPanel owner) {
        // The label is resolved once here, so the text shown is fixed when the action is created.
        super(new StringResource(eventContext, label).toString());
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The default configuration is fetched first and then applied to the same owner.
        WebDavConfigPanel.setLanguages(owner, WebDavConfigPanel.getDefaultConfiguration(owner));
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x64);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 47 : i % 5 == 1 ? 54 : i % 5 == 2 ? 'l' : i % 5 == 3 ? 35 : 'd'));
        }
        return new String(chars).intern();
    }
}
