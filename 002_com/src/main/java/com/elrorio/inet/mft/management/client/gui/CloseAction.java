/*
 * A context action whose two labels are decoded at class load. When triggered, it tells its
 * PasswordPolicyPanel2 to apply its descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CloseAction extends ContextAction {

    private final PasswordPolicyPanel2 target;

    private static final String[] encodedNames = new String[]{
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
    };

    public CloseAction(EventContext context, PasswordPolicyPanel2 panel) {
        // The array entries go to the superclass in reverse order, index 1 first and index 0
        // second, so reordering encodedNames swaps the two labels.
        super(context, encodedNames[1], encodedNames[0]);
        // A null panel fails here at construction rather than on the first action.
        Assert.notNull(panel);
        target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        target.applyDescriptor();
    }

    /**
     * Only a single char gets this extra XOR. Longer inputs pass through untouched.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        
        return chars;
    }

    /**
     * XORs each char in place with one of five keys, chosen by position mod 5, and interns the
     * result so equal strings share one instance.
     */
    private static String xorToString(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0x74;
                    break;
                case 1:
                    xorKey = 0x33;
                    break;
                case 2:
                    xorKey = 0x60;
                    break;
                case 3:
                    xorKey = 0x40;
                    break;
                default:
                    xorKey = 5;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}
