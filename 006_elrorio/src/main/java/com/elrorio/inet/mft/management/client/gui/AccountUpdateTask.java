/*
 * Long-running management task that sends an update-account request for one account of a named
 * service, shown under a localized title. execute calls start and then assertSuccess, so a failed
 * request reaches the caller as a Throwable from execute rather than being swallowed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class AccountUpdateTask extends ManagementLongTask {

    private static final String titleText = xorToString(xorBytes(""));

    public AccountUpdateTask(EventContext context, String serviceName, Account account) {
        super(
                context,
                new StringResource(context, titleText).toString(),
                new com.elrorio.inet.mft.management.UpdateAccountRequest(
                        context, serviceName, account)
        );
    }

    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] xorBytes(String s) {
        final char[] cc = s.toCharArray();
        // Only a one-character input is altered here, by XOR with 110.
        if (cc.length == 1) cc[0] ^= 110;

        return cc;
    }

    /**
     * Each character is XORed in place with one of five keys picked by index modulo 5; the result
     * is interned.
     */
    private static String xorToString(char[] cc) {
        for (int i = 0, len = cc.length; i < len; i++) {
            final int c = i % 5;
            cc[i] ^= (c == 0 ? 90 : (c == 1 ? 17 : (c == 2 ? 127 : (c == 3 ? 120 : 110))));
        }
        return new String(cc).intern();
    }
}
