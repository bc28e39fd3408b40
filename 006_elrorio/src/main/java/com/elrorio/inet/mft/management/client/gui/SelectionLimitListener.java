/*
 * Guards a list of selectable elements so the user cannot remove the last selection. changeAllowed
 * is consulted before an element changes. A change to an unselected element always passes, while a
 * change to a selected element is refused with a notification when at most one element is
 * selected.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableElement;
import com.elrorio.util.gui.elements.SelectableListListener;

import javax.swing.JList;
import javax.swing.ListModel;

public class SelectionLimitListener extends SelectableListListener {

    private static final String message =
            decode(decodeChars(""));
    private static final String title =
            decode(decodeChars(""));

    private final EventContext context;

    public SelectionLimitListener(JList list, EventContext context) {
        super(list);
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * For example, with two selected elements a selected one may change. With only one, the change
     * is refused and the notification is shown.
     */
    protected boolean changeAllowed(SelectableElement selectableElement) {
        if (!selectableElement.isSelected()) {
            return true;
        }
        if (countSelected() <= 1) {
            new Notification(context, title, message, 2).show();
            return false;
        }
        return true;
    }

    /**
     * Counts selected elements by walking the whole list model. A non-zero ControlFlags.flag stops
     * the walk after the first element, so the count is then 0 or 1.
     */
    private int countSelected() {
        int flag = ControlFlags.flag;
        ListModel model = list.getModel();
        int selected = 0;
        for (int index = 0, length = model.getSize(); index < length; index++) {
            // Every model element must be a SelectableElement, or this cast throws.
            SelectableElement element = (SelectableElement) model.getElementAt(index);
            if (element.isSelected()) {
                selected++;
            }
            if (flag != 0) {
                break;
            }
        }
        return selected;
    }

    /**
     * Turns the stored text into a mutable char array. A one-character input is additionally XORed
     * with 116 before decoding.
     */
    private static char[] decodeChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 116);
        }
        return chars;
    }

    /**
     * Decodes in place by XORing each char with a key chosen by its position modulo 5, then
     * returns the interned string.
     */
    private static String decode(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 'P';
                    break;
                case 1:
                    chars[index] ^= 18;
                    break;
                case 2:
                    chars[index] ^= '2';
                    break;
                case 3:
                    chars[index] ^= '\r';
                    break;
                case 4:
                    chars[index] ^= 't';
            }
        }
        return new String(chars).intern();
    }
}
