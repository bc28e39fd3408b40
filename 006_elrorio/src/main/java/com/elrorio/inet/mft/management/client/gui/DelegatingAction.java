/*
 * Swing action that, when performed, tells its ServiceTab to load its descriptor; the name and
 * description it hands to ContextAction are static strings built once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegatingAction extends ContextAction
{
    private final ServiceTab target;
    private static final String actionDescription;
    private static final String actionName;

    static {
        String[] strings = new String[2];
        // Entry 0 becomes the description and entry 1 the name, which the constructor passes to
        // ContextAction in name, description order.
        strings[0] = toXorChars(decodeString(""));
        strings[1] = toXorChars(decodeString(""));
        actionDescription = strings[0];
        actionName = strings[1];
    }

    public DelegatingAction(EventContext context, ServiceTab target)
    {
        super(context, actionName, actionDescription);
        // A null target is rejected at construction, so actionPerformed can call it without a
        // check.
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e)
    {
        target.loadDescriptor();
    }

    /**
     * Turns the text into a char array, XORing it with 'i' only when it is exactly one character
     * long.
     */
    private static char[] decodeString(String text){
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'i';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-mask cycle chosen by offset % 5, then interns the
     * result.
     */
    private static String toXorChars(char[] chars){
        int length = chars.length;
        char[] temp = chars;
        int offset = 0;
        while (length > offset) {
            int actual = temp[offset];
            int mask;
            switch (offset % 5) {
                case 0: mask = 23;
                    break;
                case 1: mask = 86;
                    break;
                case 2: mask = 73;
                    break;
                case 3: mask = 72;
                    break;
                default: mask = 105;
                    break;
            }
            temp[offset] = (char) (actual ^ mask);
            offset++;
            length = temp.length;
        }
        return new String(temp).intern();
    }
}
