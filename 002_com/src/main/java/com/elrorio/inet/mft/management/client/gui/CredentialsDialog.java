/*
 * Builds a dialog whose title is a string resource looked up by a fixed key and whose content is a
 * LoginPanel. The entered user name and password are then read back from that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

class CredentialsDialog extends StandardDialog {

    private static final String titleKey = decode(xorChars(""));

    public CredentialsDialog(EventContext context) {
        // No owner window is passed, and the title is resolved through the event context before
        // the superclass is built.
        super(null, new StringResource(context, titleKey).toString(), new LoginPanel(context), context);
    }

    public String getUsername() {
        // The cast relies on content being the LoginPanel passed to the superclass by the
        // constructor.
        return ((LoginPanel)content).getUsername();
    }

    public String getPassword() {
        return ((LoginPanel)content).getPassword();
    }

    // First step of decoding an XOR-obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character array is changed; any other length goes to the second step
            // unmodified.
            chars[0] ^= 0x73;
        }
        return chars;
    }

    // XORs each character with a five-byte rotating key.
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The value is picked by i % 5, so index 7 uses the same value as index 2. The array
            // is changed in place.
            chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0 ? 0x6 : i % 5 == 1 ? 0x60 : i % 5 == 2 ? 0xb : i % 5 == 3 ? 0x56 : 0x73));
        }
        return new String(chars).intern();
    }
}
