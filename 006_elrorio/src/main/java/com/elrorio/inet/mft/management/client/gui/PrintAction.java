/*
 * Context action that prints a given AWT component through PrintableComponent. Its name, its
 * description and the error notification's title and message are static strings built once by the
 * helper pair below, three of them in a static block. If printing throws PrinterException, the
 * action shows a Notification with the error texts instead of passing the exception on.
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

final class PrintAction extends ContextAction {
    private static final String name;
    private static final String description;
    private static final String errorTitle;
    private static final String errorMessage = xorDecode(toXorChars(""));
    /**
     * The component to print, fixed at construction and required to be non-null.
     */
    private final Component component;

    static {

        // These static finals are assigned here rather than inline; each must be set exactly once
        // before class initialization ends, and must be ready before the constructor passes them
        // to super.
        errorTitle = xorDecode(toXorChars(""));
        description = xorDecode(toXorChars(""));
        name = xorDecode(toXorChars(""));
    }

    public PrintAction(EventContext context, Component component) {
        super(context, name, description);
        Assert.notNull(component);
        this.component = component;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Only PrinterException becomes a user notification; unchecked exceptions from
            // printing reach the caller.
            PrintableComponent.print(this.component);
        } catch(PrinterException e) {
            Notification notification = new Notification(context, errorTitle, errorMessage);
            notification.show();
        }
    }

    /**
     * The char literal '\104' is octal for 68, equal to the fifth cyclic key; only a one-character
     * input gets this extra XOR.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\104';
        }
        return chars;
    }

    /**
     * Keys 16, 66, 60, 75, 68, chosen by index mod 5, are XORed in place, and the result is
     * interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char ch = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 68;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }
}
