package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Action for updating controller's descriptor.
 *
 */
class ApplyDescriptorAction extends ContextAction {

    private final PasswordServicePanel controller;
    private static final String[] ENCODED_NAMES = new String[]{
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    /**
     * Creates ApplyDescriptorAction.
     *
     * @param context Context
     * @param controller Controller to update
     */
    public ApplyDescriptorAction(EventContext context, PasswordServicePanel controller) {
        super(context, ENCODED_NAMES[1], ENCODED_NAMES[0]);
        Assert.notNull(controller);
        this.controller = controller;
    }

    /**
     * Applies changes to a descriptor.
     *
     * @param e Action information
     */
    public void actionPerformed(ActionEvent e) {
        controller.applyDescriptor();
    }


    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (((char) value[0]) ^ 0x3);
        }
        return value;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, n = values.length; i < n; i += 1) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 't';
                    break;
                case 1:
                    c = '\u001f';
                    break;
                case 2:
                    c = '{';
                    break;
                case 3:
                    c = '&';
                    break;
                default:
                    c = '\u0003';
                    break;
            }
            values[i] = (char) (((char) values[i]) ^ c);
        }
        return new String(values).intern();
    }


}
