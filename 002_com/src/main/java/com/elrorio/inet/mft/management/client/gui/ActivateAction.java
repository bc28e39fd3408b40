/*
 * A context action whose name and description are built once from class-level strings; triggering
 * it asks the owning ClassExpressionPanel to update its selected node.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ActivateAction extends ContextAction {

    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    /**
     * Set only in the constructor, after the null check, so actionPerformed calls it without
     * testing for null.
     */
    private ClassExpressionPanel owner;

    public ActivateAction(EventContext eventContext, ClassExpressionPanel panel) {
        super(eventContext, name, description);
        Assert.notNull(panel);
        owner = panel;
    }

    public void actionPerformed(ActionEvent event) {
        owner.updateSelectedNode();
    }

    /**
     * Copies the string into a fresh array; only a one-character array gets an extra XOR with 127
     * here, and xorToString then applies its own key on top.
     */
    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 127;
        }
        return buf;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5, then returns the interned
     * result; for example index 7 gives 7 % 5 = 2 and key 127.
     */
    private static String xorToString(char[] buf) {
        for (int index = 0, length = buf.length; length > index; index++) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 127;
                    break;
            }
            buf[index] ^= key;
        }
        return new String(buf).intern();
    }
}
