/*
 * Closes the key tab currently selected in a PgpKeyringPanel once the user confirms it.
 * actionPerformed reads the selected panel, gets its key name through getPanelId and shows it in a
 * Confirmation. Only a true answer calls removeEntry on the panel. The labels array is filled
 * once, during class initialization, by decodeChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class CloseAction extends ContextAction {

    private final PgpKeyringPanel tabs;

    /**
     * Indexes 0 and 1 go to the ContextAction constructor, and indexes 2 and 3 go to the
     * confirmation dialog.
     */
    private static final String[] labels = {decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars(""))};

    public CloseAction(EventContext context, PgpKeyringPanel tabs) {
        super(context, labels[0], labels[1]);
        Assert.notNull(tabs);
        this.tabs = tabs;
    }

    public void actionPerformed(ActionEvent event) {
        JPanel currentPanel = this.tabs.getSelectedPanel();
        String key = getPanelId(currentPanel);
        // A null key means the selected tab is neither kind of key details panel, so && skips
        // confirm and nothing is removed.
        if ((key != null) && (confirm(key))) {
            this.tabs.removeEntry(currentPanel);
        }
    }

    private String getPanelId(JPanel panel) {
        if ((panel instanceof PublicKeyDetailsPanel)) {
            return ((PublicKeyDetailsPanel) panel).getKeyName();
        }
        if ((panel instanceof SecretKeyDetailsPanel)) {
            return ((SecretKeyDetailsPanel) panel).getKeyName();
        }
        return null;
    }

    private boolean confirm(String keyName) {
        return new Confirmation(this.context, labels[2], labels[3]).show(keyName);
    }

    /**
     * A one-character input has that character flipped against a fixed value before decode runs;
     * inputs of any other length pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x7C));
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            // i % 5 cycles the key index, so position 7 uses case 2 and every fifth position (4,
            // 9, ...) takes the default return.
            chars[i] = ((char) (chars[i] ^ getInputStringEncrypt(i % 5)));
        }
        return new String(chars).intern();
    }

    private static int getInputStringEncrypt(int index) {
        switch (index) {
            case 0:
                return 74;
            case 1:
                return 90;
            case 2:
                return 88;
            case 3:
                return 48;
        }
        return 124;
    }
}
