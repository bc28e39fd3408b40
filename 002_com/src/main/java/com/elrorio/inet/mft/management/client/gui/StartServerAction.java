/*
 * Provides a context action bound to Ctrl+R. For each item the AccountProvider currently returns,
 * it runs a ShowStatisticsAction named after that item. The action name, the description and the
 * key under which the keystroke is stored are static strings set during class initialization.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.AccountProvider;
import com.elrorio.inet.mft.management.client.NamedItem;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class StartServerAction extends ContextAction {

    private static final String name;
    private static final String description;
    /**
     * Its initializer comes before the static block in the source, so it is set first. It is the
     * key under which the constructor stores the keystroke.
     */
    private static final String acceleratorKey = xorToString(toXorChars(""));
    private final AccountProvider selectionModel;

    public StartServerAction(EventContext context, AccountProvider selectionModel) {
        super(context,name, description);

        putValue(acceleratorKey, KeyStroke.getKeyStroke(KeyEvent.VK_R,InputEvent.CTRL_MASK));

        Assert.notNull(selectionModel);
        this.selectionModel = selectionModel;
    }

    public void actionPerformed(ActionEvent event) {
        // An empty selection runs nothing. Each item gets a fresh ShowStatisticsAction, which is
        // invoked directly with a null event.
        NamedItem selectedItems[] = selectionModel.getItems();
        for (int i = 0; i < selectedItems.length; i++) {
            new ShowStatisticsAction(context,selectedItems[i].getName()).actionPerformed(null);
        }
    }

    static {
        description = xorToString(toXorChars(""));
        name = xorToString(toXorChars(""));
    }

    /**
     * Only a one-character input is XORed here, with 54; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 54;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, cycling through 101,
     * 41, 68, 54 and 54, and returns the interned string.
     */
    private static String xorToString(char chars[]) {                
        char array[] = chars;
        for (int i = 0, length = ((char[]) (array)).length; i < length; i++) {
            char chr = array[i];
            int mode = i % 5;
            int k;
            switch (mode){
            case 0:
                k = 101;
                break;
            case 1:
                k = 41;
                break;
            case 2:
                k = 68;
                break;
            case 3:
                k = 54;
                break;
            default:
                k = 54;
            }
            array[i] = (char) (chr ^ k);
        }

        return new String(chars).intern();
    }    
}
