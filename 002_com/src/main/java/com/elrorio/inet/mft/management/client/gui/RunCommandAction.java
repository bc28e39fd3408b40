/*
 * When triggered, this context action only asks a DomainLimitsPanel to update its controls. Its
 * two labels are decoded when the class loads and passed to ContextAction in reverse array order.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunCommandAction extends ContextAction {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    private static final String[] labels = {
        decode(prepare("")),
        decode(prepare("")),
    };
    /**
     * Never null after construction, so actionPerformed calls it without checks.
     */
    private final DomainLimitsPanel target;

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param eventContext EventContext implementation
     * @param executable   DomainLimitsPanel
     */
    public RunCommandAction(EventContext eventContext, DomainLimitsPanel executable) {
        // Passes labels[1] first and labels[0] second.
        super(eventContext, labels[1], labels[0]);

        Assert.notNull(executable);

        target = executable;
    }

    //--------------------------------------------------------------------
    // ContextAction super methods
    //--------------------------------------------------------------------

    /**
     * Processes action.
     *
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        // The event is ignored, so every invocation triggers the same update.
        target.updateControls();
    }

    //--------------------------------------------------------------------
    // String decoding
    //--------------------------------------------------------------------

    private static char[] prepare(String value) {
        // Only a one-character input is changed before decoding.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with the key for its index modulo 5, and the result is interned.
        // The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
