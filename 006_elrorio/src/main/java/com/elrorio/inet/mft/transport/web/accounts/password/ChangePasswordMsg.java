/*
 * Wraps a request and response pair as an account message. It exposes the new password and its
 * confirmation as request parameters and dispatches itself to handlers that implement the nested
 * Handler interface. Its name and parameter names are built when the class loads, by the two
 * static character helpers.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ChangePasswordMsg extends AccountMsg {

    private static final String name = decodeToString(decodeToChars(""));
    private static final String PARAM_CONFIRM_PASSWORD = decodeToString(decodeToChars(""));
    private static final String PARAM_NEW_PASSWORD = decodeToString(decodeToChars(""));

    public ChangePasswordMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    public String getPassword() {
        return requestContext.getParameter(PARAM_NEW_PASSWORD);
    }

    public String getPasswordConfirm() {
        return requestContext.getParameter(PARAM_CONFIRM_PASSWORD);
    }

    /**
     * Each handler passed here must implement ChangePasswordMsg.Handler. Any other type fails the
     * cast with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ChangePasswordMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Changes only a one-character input, by XORing it with 39. Longer or empty inputs pass
     * through unchanged before the array goes to decodeToString.
     */
    private static char[] decodeToChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 39;
        }
        return c;
    }

    private static String decodeToString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            char k;
            // The key cycles with the index modulo 5: 66, 87, 34, 10, and then 39 for remainder 4.
            // For example, index 7 gives remainder 2 and key 34.
            switch (i % 5) {
                default:
                    k = 39;
                    break;

                case 1: // '\001'
                    k = 87;
                    break;

                case 0: // '\0'
                    k = 66;
                    break;

                case 2: // '\002'
                    k = 34;
                    break;

                case 3: // '\003'
                    k = 10;
                    break;
            }
            c[i] ^= k;
        }

        // Interning makes equal results share one String instance.
        return (new String(c)).intern();
    }

    public interface Handler extends EventHandler {
        public void handle(ChangePasswordMsg changePasswordMsg);
    }
}
