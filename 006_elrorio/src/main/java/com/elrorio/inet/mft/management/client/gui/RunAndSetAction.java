/*
 * An action that runs a RemoteTaskAction with a fixed input string and the spinner panel's current
 * value. It then writes the returned result text back into that panel. Any Throwable from
 * creating, executing or reading the task, or from setting the text, is caught. The action then
 * fires an ErrorEvent on the context instead of passing the exception up.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class RunAndSetAction extends ContextAction {

    private static final String nameKey = decodeString(decodeChars(""));

    private static final String descriptionKey = decodeString(decodeChars(""));

    private final String input;

    private final SpinnerPanel model;

    public RunAndSetAction(EventContext context, String input, SpinnerPanel model) {
        super(context, nameKey, descriptionKey);
        // Both the input and the panel are checked with Assert.notNull before they are stored.
        Assert.notNull(input);
        this.input = input;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // getValue is read when the action fires, so each run uses the spinner's value at that
            // moment.
            String result = new RemoteTaskAction(context, input, model.getValue()).execute().getResult();
            // The panel is updated only if execute and getResult both return normally.
            model.setText(result);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
    // Prepares the characters of an encoded string constant.
    private static char[] decodeChars(String private_key) {
        final char[] ret = private_key.toCharArray();
        if (ret.length == 1) {
            // Only a one-character input gets this extra XOR before decodeString's position-0
            // value.
            ret[0] ^= '^';
        }
        return ret;
    }
    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decodeString(char[] g) {
        char[] input = g;
        int s = g.length;
        int values = 57;
        for (int i = 0; i < s; ++i) {
            switch (i % 5) {
                case 0: {
                    values = 122;
                    break;
                }
                case 1: {
                    values = 42;
                    break;
                }
                case 2: {
                    values = 19;
                    break;
                }
                case 3: {
                    values = 81;
                    break;
                }
                case 4: {
                    values = 94;
                    break;
                }
            }
            // Each char is XORed in place with the value for i % 5; index 3, for example, uses 81.
            // The starting value 57 is never applied.
            input[i] ^= values;
        }
        return new String(input).intern();
    }
}
