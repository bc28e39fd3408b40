/*
 * Closes the TriggerPanel it was given when the action fires, and ignores the event itself. Its
 * label and description come from the same two-step xor routine as the other actions, with its own
 * key values.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CloseTriggerPanelAction extends ContextAction {

    /**
     * The panel to close, fixed at construction and checked for null.
     */
    private final TriggerPanel target;
    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

    public CloseTriggerPanelAction(EventContext context, TriggerPanel target) {
        super(context, strings[0], strings[1]);
        Assert.notNull(target);
        this.target = target;
    }

    /**
     * The event argument is not used, so a null event works too.
     */
    public void actionPerformed(ActionEvent actionevent) {
        target.close();
    }

    // first step of decoding an encoded string constant
    private static char[] toXorChars(String paramString) {
        // Only a one-character constant gets this extra xor with 74, before xorToString runs.
        char[] xorChars = paramString.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] = (char) (xorChars[0] ^ 74);
        }

        return xorChars;
    }

    // second step: xor with a repeating five-value key
    private static String xorToString(char[] xorChars) {
        // Changes the array in place. Index i uses key position i % 5, so index 6 uses 91.
        char[] chars = xorChars;
        int length = xorChars.length;

        for (int i = 0; i < length; ++i) {
            char xorChar = chars[i];
            byte xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 123;
                    break;
                case 1:
                    xorValue = 91;
                    break;
                case 2:
                    xorValue = 117;
                    break;
                case 3:
                    xorValue = 30;
                    break;
                default:
                    xorValue = 74;
            }

            chars[i] = ((char) (xorChar ^ xorValue));
        }

        return new String(chars).intern();
    }
}
