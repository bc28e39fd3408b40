/*
 * Binds Ctrl+A to running a ConfigurationTask and then refreshing the client view through a
 * RefreshAction for the given ClientContext. The two steps run in that order within one call. An
 * exception from either step becomes an ErrorEvent instead of reaching the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Runs a configuration task and then refreshes the client view.
 *
 */
final class OpenClientAction extends ContextAction {

    private static final String LABEL_KEY = decodeString(decodeChars(""));

    private static final String DESCRIPTION_KEY = decodeString(decodeChars(""));

    private final ClientContext client;

    /**
     * Constructs an OpenClientAction.
     *
     * @param context Current context
     * @param client Client information
     */
    public OpenClientAction(EventContext context, ClientContext client) {
        super(context, LABEL_KEY, DESCRIPTION_KEY);
        // Registers Ctrl+A through ContextAction's setAccelerator so the action can also be
        // triggered from the keyboard.
        setAccelerator(KeyEvent.VK_A, InputEvent.CTRL_MASK);
        Assert.notNull(client);
        this.client = client;
    }

    /**
     * Runs the configuration task, then refreshes.
     *
     * @param e Action information
     */
    public void actionPerformed(ActionEvent e) {
        try {
            new ConfigurationTask(context).run();
            // RefreshAction is invoked directly with a null event, so its actionPerformed must not
            // read the event. It runs only after the configuration task's run returns without
            // throwing.
            new RefreshAction(context, client).actionPerformed(null);
        } catch (Throwable th) {
            new ErrorEvent(context, th, true).fire();
        }
    }


    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (((char) value[0]) ^ 0x51);
        }
        return value;
    }

    /**
     * Works in place: the array from decodeChars is overwritten char by char, so each call needs a
     * fresh array.
     */
    private static String decodeString(char[] values) {
        for (int i = 0, n = values.length; i < n; i += 1) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 'B';
                    break;
                case 1:
                    c = 'a';
                    break;
                case 2:
                    c = 'M';
                    break;
                case 3:
                    c = 'k';
                    break;
                default:
                    c = 'Q';
                    break;
            }
            values[i] = (char) (((char) values[i]) ^ c);
        }
        return new String(values).intern();
    }


}
