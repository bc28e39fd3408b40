/*
 * Swing action that, when triggered, asks the given DomainServicePanel to reload its values. Its
 * two label keys are built once at class load by the XOR helpers below and passed to the
 * ContextAction constructor as the name and description keys.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CancelServiceAction extends ContextAction {

    private final DomainServicePanel target;
    private static final String[] labelKeys = new String[]{
            xorToString(xorBytes("")),
            xorToString(xorBytes(""))};

    public CancelServiceAction(EventContext eventContext, DomainServicePanel target) {
        super(eventContext, labelKeys[0], labelKeys[1]);

        Assert.notNull(target);
        this.target = target;
    }

    /**
     * The panel does all the work; this action keeps no state of its own and asks for no
     * confirmation.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        target.reloadValues();
    }

    /**
     * Only a one-char input gets an extra XOR with 31 on its single char; longer input comes back
     * as its plain char array.
     */
    private static char[] xorBytes(String bArray) {
        char[] bytes = bArray.toCharArray();

        if (bytes.length == 1)
            bytes[0] ^= (char) 31;

        return bytes;
    }

    /**
     * Each char is XORed with a key picked by its index mod 5 (85, 29, 22, 89, 31), and the result
     * is interned so that equal keys share one String instance.
     */
    private static String xorToString(char[] bytes) {

        for (int i = 0, len = bytes.length; i < len; ++i) {
            bytes[i] = ((char) (bytes[i] ^ (i % 5 == 0 ? (char) 85 :
                    (i % 5 == 1 ? (char) 29 :
                            (i % 5 == 2 ? (char) 22 :
                                    (i % 5 == 3 ? (char) 89
                                            : (char) 31))))));
        }

        return new String(bytes).intern();
    }

}
