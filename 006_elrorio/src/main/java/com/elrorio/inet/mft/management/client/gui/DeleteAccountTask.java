package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccountOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

/**
 * Task for deleting accounts.
 *
 */
final class DeleteAccountTask extends ManagementLongTask {

    private static final String TITLE_KEY = decodeString(decodeChars(""));

    /**
     * Constructs a DeleteAccountTask.
     *
     * @param context Current context
     * @param serviceName Service that owns the account
     * @param login Account to delete
     * @param confirmed Answer given to the confirmation prompt
     */
    public DeleteAccountTask(EventContext context, String serviceName, String login, boolean confirmed) {
        super(context, new StringResource(context, TITLE_KEY).toString(), new AccountOperation(context, serviceName, login, confirmed));
    }

    public void execute() throws Throwable {
        start();
        assertSuccess();
    }


    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (((char) value[0]) ^ 0x6a);
        }
        return value;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, n = values.length; i < n; i += 1) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 'X';
                    break;
                case 1:
                    c = '\u0007';
                    break;
                case 2:
                    c = '|';
                    break;
                case 3:
                    c = 'n';
                    break;
                default:
                    c = 'j';
                    break;
            }
            values[i] = (char) (((char) values[i]) ^ c);
        }
        return new String(values).intern();
    }


}
