/*
 * An action that builds a new CloseDialog for the context on every invocation, shows it and
 * disposes it once setVisible returns. Because each run creates a fresh dialog, no state carries
 * over between runs. The action's name and description are decoded once at class load by the two
 * helper methods.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ShowDialogAction extends ContextAction {

    public ShowDialogAction(EventContext context) {
        super(context, actionName, actionDescription);
    }

    public void actionPerformed(ActionEvent e) {
        CloseDialog dialog = new CloseDialog(context);
        dialog.setVisible(true);
        // Disposing releases the dialog's window resources, since this dialog object is not used
        // again.
        dialog.dispose();
    }

    private static final String actionName = decodeString(requireCharArray(""));
    private static final String actionDescription = decodeString(requireCharArray(""));

    private static char[] requireCharArray(String key) {
        char[] value = key.toCharArray();
        // Only a single-character input is XORed. Other lengths are returned unchanged.
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 84);
        }
        return value;
    }

    private static String decodeString(char[] data) {
        int length;
        // Each character is XORed in place with the key for its index modulo 5, so the five keys
        // repeat along the array.
        if ((length = data.length) > 0) for (int i = 0; i < length; i++) {
            char[] input = data;
            int idx = i;
            int mask;
            switch (i%5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 84;
                    break;
            }
            input[idx] = (char) (input[idx] ^ mask);
        }

        return new String(data).intern();
    }     
}
