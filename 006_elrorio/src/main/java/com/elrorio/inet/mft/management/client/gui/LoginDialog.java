/*
 * A StandardDialog with no owner window whose content is a LoginPanel. The two getters read the
 * username and password from that panel. The title is a StringResource whose key is decoded once
 * at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

class LoginDialog extends StandardDialog {

    public LoginDialog(EventContext context) {
        super(null, new StringResource(context, title).toString(), new LoginPanel(context), context);
    }

    public String getUsername() {
        // content is the LoginPanel passed to the superclass constructor, so this cast holds as
        // long as content is not replaced.
        LoginPanel loginPanel = (LoginPanel) content;
        return loginPanel.getUsername();
    }

    public String getPassword() {
        LoginPanel loginPanel = (LoginPanel) content;
        return loginPanel.getPassword();
    }

    private static final String title = decodeChars(stringToChars(""));

    private static char[] stringToChars(String key) {
        char[] value = key.toCharArray();
        // Only a single-character input is XORed. Other lengths are returned as they are.
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 126);
        }
        return value;
    }

    private static String decodeChars(char[] data) {
        int length;
        // Each character is XORed in place with the key selected by its index modulo 5. An empty
        // array skips the loop.
        if ((length = data.length) > 0) for (int i = 0; i < length; i++) {
            char[] input = data;
            int idx = i;
            int mask;
            switch (i%5) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 59;
                    break;
                default:
                    mask = 126;
                    break;
            }
            input[idx] = (char) (input[idx] ^ mask);
        }

        return new String(data).intern();
    }    
}
