/*
 * A context action that prints a given component through PrintableComponent.print. A
 * PrinterException is turned into a notification built from errorTitle and errorMessage instead of
 * being propagated. Only PrinterException is caught, so any other exception leaves actionPerformed
 * unhandled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

final class PrintComponentAction extends ContextAction {

    /**
     * name and description label the action through ContextAction, while errorTitle and
     * errorMessage are used only for the failure notification.
     */
    private static final String
        name = decode(prepare("")),
        description = decode(prepare("")),
        errorTitle = decode(prepare("")),
        errorMessage = decode(prepare(""));
    /**
     * Required to be non-null and fixed for the action's lifetime.
     */
    private final Component component;

    public PrintComponentAction(EventContext context, Component component) {
        super(context, name, description);
        Assert.notNull(component);
        this.component = component;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            PrintableComponent.print(component);
        } catch (PrinterException eee) {
            new Notification(context, errorTitle, errorMessage).show();
        }
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, for example index 9 gives 9
     * % 5 = 4 and key 121.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
