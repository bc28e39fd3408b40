/*
 * Context action that runs a BackgroundTaskRunner for a DomainPanel3's current selection and
 * detail name, then asks the panel to refresh its description. Any Throwable from those two steps
 * is fired as an ErrorEvent rather than thrown back to the caller. The label and tooltip are
 * decoded into strings at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunTaskAction extends ContextAction {

    /**
     * The panel that supplies the selection and detail name; the constructor rejects null.
     */
    private final DomainPanel3 target;

    /**
     * Index 1 is passed as the label and index 0 as the tooltip, following the order that
     * ContextAction's constructor takes them.
     */
    private static final String[] strings = new String[2];

    static {
        strings[0] = decode(toXorChars(""));
        strings[1] = decode(toXorChars(""));
    }

    public RunTaskAction(EventContext context, DomainPanel3 target) {
        super(context, strings[1], strings[0]);
        Assert.notNull(target);
        this.target = target;
    }

    /**
     * getDetailName is called outside the try, so a failure there is not turned into an
     * ErrorEvent. refreshDescription runs only after runTask has returned normally.
     */
    public void actionPerformed(ActionEvent event) {
        String detailName = target.getDetailName();
        try {
            new BackgroundTaskRunner(context, target.getSelection(), detailName).runTask();
            target.refreshDescription();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * A one-character array has its char XORed with 121; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            char[] first = chars;
            int index = 0;
            first[index] = (char) (first[index] ^ 121);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5 from 41, 59, 93, 4 and
     * 121. For example, index 3 uses 4. The result is interned.
     */
    private static String decode(char[] chars) {
        char key;
        char[] buffer = chars;
        int length = buffer.length;
        for (int i = 0; i < length; ++i) {
            char[] target = buffer;
            int index = i;
            int value = target[index];
            switch (i % 5) {
                case 0: {
                    key = 41;
                    break;
                }
                case 1: {
                    key = 59;
                    break;
                }
                case 2: {
                    key = 93;
                    break;
                }
                case 3: {
                    key = 4;
                    break;
                }
                default: {
                    key = 121;
                }
            }
            target[index] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }
}
