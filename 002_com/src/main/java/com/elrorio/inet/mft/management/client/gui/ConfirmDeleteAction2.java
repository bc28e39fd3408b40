/*
 * Removes the entry selected in a ResourceTable, but only after a confirmation dialog that shows
 * the entry's name returns true. The action's title and description and the dialog's title and
 * message are all built at class load by the XOR helpers at the end of the class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class ConfirmDeleteAction2 extends ContextAction {

    private static final String title = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    private static final String confirmTitle = xorToString(toXorChars(""));
    private static final String confirmMessage = xorToString(toXorChars(""));

    private final ResourceTable source;

    public ConfirmDeleteAction2(EventContext context, ResourceTable source) {
        super(context, title, description);
        Assert.notNull(source);
        this.source = source;
    }

    public void actionPerformed(ActionEvent e) {
        ResourceItem item = source.getSelectedEntry();
        // With no selected entry there is nothing to confirm or remove, so no dialog is shown.
        if (item == null) {
            return;
        }
        // removeEntry runs only when the user confirms, so a declined dialog leaves the table
        // unchanged.
        if (confirmDelete(item.getName())) {
            source.removeEntry(item);
        }
    }

    private boolean confirmDelete(String name) {
        // The title and message are fixed static texts, and only the entry name changes from call
        // to call, passed to show.
        return new Confirmation(context, confirmTitle, confirmMessage).show(name);
    }

    // Single-character strings get an extra XOR before the cyclic key is applied.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character input takes this extra XOR before the cyclic pass.
            chars[0] = (char) (chars[0] ^ 'm');
        }
        return chars;
    }

    // XORs every character with a five-value cyclic key.
    private static String xorToString(char[] valueChars) {
        for (int i = 0, len = valueChars.length; i < len; i++) {
            int val;
            switch (i % 5) {
                case 0: val = 'F'; break;
                case 1: val = 's'; break;
                case 2: val = 25; break;
                case 3: val = 'F'; break;
                default: val = 'm';
            }
            // The key value repeats every five characters: index 7 uses the third value because 7
            // % 5 is 2.
            valueChars[i] = (char) (valueChars[i] ^ val);
        }
        return new String(valueChars).intern();
    }

}
