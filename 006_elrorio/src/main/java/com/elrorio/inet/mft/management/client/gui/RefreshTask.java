/*
 * Wraps a ReloadOperation in a ManagementLongTask whose title comes from a string resource looked
 * up through the context. execute starts the task and then checks its outcome. A failed reload
 * therefore reaches the caller as a Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ReloadOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

/**
 * Task that runs a reload operation.
 *
 */
final class RefreshTask extends ManagementLongTask {

    private static final String TITLE_KEY = decodeString(decodeChars(""));

    /**
     * Creates RefreshTask.
     *
     * @param context Context
     */
    public RefreshTask(EventContext context) {
        super(context, new StringResource(context, TITLE_KEY).toString(), new ReloadOperation(context));
    }

    public void execute() throws Throwable {
        // start comes first so that assertSuccess checks the outcome of the operation that this
        // call launched.
        start();
        assertSuccess();
    }


    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) {
            // Only single-char inputs get this extra XOR. An empty or longer input is returned as
            // its char array unchanged.
            value[0] = (char) (((char) value[0]) ^ 0x66);
        }
        return value;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, n = values.length; i < n; i += 1) {
            char c;
            switch (i % 5) {
                case 0:
                    c = '*';
                    break;
                case 1:
                    c = 'g';
                    break;
                case 2:
                    c = '\u0014';
                    break;
                case 3:
                    c = ',';
                    break;
                default:
                    c = 'f';
                    break;
            }
            values[i] = (char) (((char) values[i]) ^ c);
        }
        return new String(values).intern();
    }


}
