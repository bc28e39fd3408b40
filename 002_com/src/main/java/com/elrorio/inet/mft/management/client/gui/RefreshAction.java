/*
 * Context action that tells a ClassExpressionPanel to reset its expression when triggered. The
 * label and tooltip are decoded once at class load and passed to ContextAction by the constructor,
 * so every instance shares them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class RefreshAction extends ContextAction {

    /**
     * The panel to reset; the constructor rejects null through Assert.notNull, so actionPerformed
     * can call it directly.
     */
    private ClassExpressionPanel target;

    private static final String label;
    private static final String tooltip;
    static {
        label = decode(toXorChars(""));
        tooltip = decode(toXorChars(""));
    }

    public RefreshAction(EventContext context, ClassExpressionPanel target) {
        super(context, label, tooltip);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        target.resetExpression();
    }

    /**
     * Changes only a one-character array, XORing its sole char with 71; all other arrays go to
     * decode as they are.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            char[] first = chars;
            int index = 0;
            first[index] = (char) (first[index] ^ 71);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5 from 70, 72, 3, 49 and
     * 71. For example, index 6 gives 6 % 5 = 1 and so key 72. The result is interned.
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
                    key = 70;
                    break;
                }
                case 1: {
                    key = 72;
                    break;
                }
                case 2: {
                    key = 3;
                    break;
                }
                case 3: {
                    key = 49;
                    break;
                }
                default: {
                    key = 71;
                }
            }
            target[index] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }
}
