/*
 * Wraps a DomainServicesPanel in a context action whose trigger calls the panel's save method. The
 * action's name and description come from two static constants passed through xorToString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ActionWrapper extends ContextAction {

    private final DomainServicesPanel target;

    private static final String[] labels = {

            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    public ActionWrapper(EventContext context, DomainServicesPanel target) {
        super(context, labels[0], labels[1]);
        // Rejects null here rather than on the first trigger.
        Assert.notNull(target);
        this.target = target;
    }

    /**
     * The event is not inspected, so every invocation saves.
     */
    public void actionPerformed(ActionEvent event) {
        target.save();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // One-character input is XORed with 0x52 (82), the same value as the fifth key entry
        // below. Other lengths pass through unchanged.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x52);
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorToString(final char[] encoded) {
        // Each character is XORed in place with key[i % 5] from 98, 7, 69, 17 and 82, so index 4
        // uses 82 and index 5 wraps back to 98.
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            int xorConst;
            switch(i % 5) {
                case 0:
                    xorConst = 98;
                    break;
                case 1:
                    xorConst = 7;
                    break;
                case 2:
                    xorConst = 69;
                    break;
                case 3:
                    xorConst = 17;
                    break;
                default:
                    xorConst = 82;
                    break;
            }
            encoded[i] = (char)(encoded[i] ^ xorConst);
        }
        return new String(encoded).intern();
    }

}
