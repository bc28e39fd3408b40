package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Action whose label and mnemonic are read as string resources of the given context.
 */

public abstract class ContextAction extends AbstractAction {

    protected final EventContext context;

    public static int instanceCount;

    /**
     * Constructs action with given label and mnemonic.
     *
     * @param context - instance of @link EventContext (parent of action)
     * @param label   - resource key of the action's label
     * @param mnemonic  - resource key of the action's mnemonic
     */

    protected ContextAction(EventContext context, String label, String mnemonic) {
        int count = instanceCount;
        Assert.notNull(context);
        this.context = context;
        putValue(keys[2], new StringResource(this.context, label).toString());
        putValue(keys[1], new Integer(new StringResource(this.context, mnemonic).toString().charAt(0)));
        if (Event.flag) {
            count++;
            instanceCount = count;
        }
    }

    /**
     * Sets accelerator to be used by this action.
     *
     * @param key       accelerator's key
     * @param modifiers mask. can be zero.
     */

    protected void setAccelerator(int key, int modifiers) {
        putValue(keys[0], KeyStroke.getKeyStroke(key, modifiers));
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'S';
        }
        return chars;
    }

    // Decodes an XOR-masked string constant.
    private static String xorToString(char[] chars) {
        for (int i = 0, xorChars = chars.length; i < xorChars; ++i) {
            switch ( i % 5 ) {
                case 0 : {
                    chars[i] ^= ' ';
                    break;
                }
                case 1 : {
                    chars[i] ^= 0x18;
                    break;
                }
                case 2 : {
                    chars[i] ^= '\'';
                    break;
                }
                case 3 : {
                    chars[i] ^= 0x8;
                    break;
                }
                default : {
                    chars[i] ^= 'S';
                }
            }
        }
        return new String(chars).intern();
    }

    private static final String[] keys = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };
}
