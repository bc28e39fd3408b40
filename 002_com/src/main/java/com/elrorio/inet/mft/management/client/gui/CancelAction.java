/*
 * Button action that forwards each click to cancel() on the DisplaySettings target it was built
 * with. Its two label strings are decoded once when the class loads and passed to ContextAction,
 * the second label before the first.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CancelAction extends ContextAction {

    private final DisplaySettings target;
    private static final String [] labels = {xorToString(toXorChars("")),xorToString(toXorChars(""))};

    public CancelAction(EventContext context, DisplaySettings target) {
        super(context, labels[1], labels[0]);
        // A null target is rejected here, at construction, so actionPerformed calls the target
        // without checking it.
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        target.cancel();
    }

    // Masks a single-character constant before it is decoded.
    private static char [] toXorChars(String s){
        char [] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 43;
        return chars;
    }

    // Removes the position-keyed XOR mask from a string constant.
    private static String xorToString(char [] x){
        // XORs each char in place with a key picked by its index modulo 5, then interns the
        // resulting string.
        char [] bytes = x;
        int i = 0;
        for (int length = bytes.length; i<length; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 43;
                    break;
            }
            bytes[i] = (char)(bytes[i] ^ key);
        }
        return new String(bytes).intern();
    }
}
