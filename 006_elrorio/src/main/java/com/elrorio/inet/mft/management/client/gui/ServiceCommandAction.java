/*
 * Context action whose only effect is calling refreshPanel on its DomainNode2 target. Its name and
 * description are decoded once into the static strings array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ServiceCommandAction
    extends ContextAction
{

    private final DomainNode2 target;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public ServiceCommandAction(EventContext context, DomainNode2 target)
    {
        // strings[1] is passed as the name and strings[0] as the description, the reverse of array
        // order.
        super(context, strings[1], strings[0]);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e)
    {
        target.refreshPanel();
    }

    private static char[] toXorChars(String string)
    {
        char chars[] = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 105;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            switch(i % 5)
            {
            case 3: // '\003'
                chars[i] ^= 44;
                break;

            case 1: // '\001'
                chars[i] ^= 3;
                break;

            case 0: // '\0'
                chars[i] ^= 83;
                break;

            case 2: // '\002'
                chars[i] ^= 85;
                break;

            default:
                chars[i] ^= 105;
                break;
            }
        }

        return (new String(chars)).intern();
    }
}
