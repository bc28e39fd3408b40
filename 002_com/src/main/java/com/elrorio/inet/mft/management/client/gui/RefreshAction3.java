/*
 * An action that calls refresh on a given ServicePanel each time it is performed. Its two
 * constructor texts come from a static array built once when the class loads, and they are passed
 * to ContextAction with strings[1] first.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RefreshAction3 extends ContextAction {

    private final ServicePanel target;
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public RefreshAction3(EventContext context, ServicePanel target) {
        super(context, strings[1], strings[0]);

        // Checked after the superclass constructor, so a null target fails when the action is
        // built rather than on its first use.
        Assert.notNull(target);

        this.target = target;
    }

    public void actionPerformed(ActionEvent ae) {
        // Runs on whichever thread delivers the ActionEvent; for Swing components that is the
        // event dispatch thread.
        this.target.refresh();
    }

    /**
     * A one-character input is XORed with 0x34 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the embedded strings.
    private static String decodeString(char[] chars) {
        // The key is picked by index modulo 5, e.g. index 2 and index 7 both use 58.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
