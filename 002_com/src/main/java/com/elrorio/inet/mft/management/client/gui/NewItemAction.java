/*
 * When fired, this action opens a ConfirmDialog for its event context and disposes of it once
 * setVisible returns. Its name and description are fixed constants built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class NewItemAction extends ContextAction {

    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));

    public NewItemAction(EventContext context) {
        super(context, name, description);
    }

    public void actionPerformed(ActionEvent event) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setVisible(true);
        // The dialog is not reused; each firing builds a new one and frees it here.
        dialog.dispose();
    }

    // First step of decoding an XOR-obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is the only case altered in this step.
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // XORs each character with a five-byte rotating key.
    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The value depends only on i % 5, so indexes 0, 5 and 10 share one value.
            chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0 ? 0x35 : i % 5 == 1 ? 0x73 : i % 5 == 2 ? 0x1d : i % 5 == 3 ? 0x46 : 0x5a));
        }
        return new String(chars).intern();
    }
}
