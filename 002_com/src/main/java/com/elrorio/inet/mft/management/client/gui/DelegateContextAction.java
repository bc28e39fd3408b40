/*
 * A context action that hands two resource keys to ContextAction and, when triggered, asks a
 * ServiceTab to restore its selection. The delegate is checked for null at construction and held
 * for the action's lifetime, so every invocation goes to the same tab.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegateContextAction extends ContextAction {

    private final ServiceTab delegate;

    private static final String labelKeys[] = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public DelegateContextAction(EventContext context, ServiceTab delegate) {
        super(context, labelKeys[0], labelKeys[1]);
        // This check runs after super, because a Java constructor must call super first.
        Assert.notNull(delegate);
        this.delegate = delegate;
    }

    public void actionPerformed(ActionEvent e) {
        delegate.restoreSelection();
    }

    private static char[] toXorChars(String str) {
        char[] encoded = str.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 0x01;
        }
        return encoded;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        // Each character is XORed with a key picked by its index mod 5; for example, index 4 falls
        // to the default key 0x01. The array is changed in place and interned.
        for (int i = 0, max = decoded.length; i < max; i++) {
            int decodingKey = 0;
            switch (i % 5) {
                case 0:
                    decodingKey = 0x7e;
                    break;

                case 1:
                    decodingKey = 0x74;
                    break;

                case 2:
                    decodingKey = 0x48;
                    break;

                case 3:
                    decodingKey = 0x48;
                    break;

                default:
                    decodingKey = 0x01;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ decodingKey);
        }
        return new String(decoded).intern();
    }
}
