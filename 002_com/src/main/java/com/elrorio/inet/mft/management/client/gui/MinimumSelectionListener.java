/*
 * Guards a JList of SelectableElement items so that the last selected item cannot be deselected.
 * An element that is not selected may always change. A selected one may change only while at least
 * one other element stays selected; otherwise a notification is shown and the change is refused.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableElement;

import javax.swing.JList;
import javax.swing.ListModel;

public class MinimumSelectionListener extends SelectableListListener {
    
    private static final String messageKey = decode(prepare(""));
    private static final String titleKey = decode(prepare(""));
    private final EventContext context;

    public MinimumSelectionListener(JList list, EventContext context) {
        super(list);
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * For example, with three items and only one selected, clicking that item gives
     * countSelected() == 1, so the notification appears and false is returned.
     */
    protected boolean changeAllowed(SelectableElement element) {
        if (!element.isSelected()) {
            return true;
        }
        if (countSelected() > 1) {
            return true;
        }
        new Notification(context, titleKey, messageKey, 2).show();
        return false;
    }

    private int countSelected() {
        int count = 0;
        // list is the JList handed to the superclass. Every model element must be a
        // SelectableElement, or the cast below throws ClassCastException.
        ListModel model = list.getModel();
        // The size is read once, before the loop starts.
        for (int i = 0, s = model.getSize(); i < s; i++) {
            SelectableElement element = (SelectableElement)model.getElementAt(i);
            if (element.isSelected()) {
                count++;
            }
        }
        return count;
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, for example index 1 uses
     * key 35.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
