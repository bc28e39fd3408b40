/*
 * Carries one change-password exchange, reading the new password and its confirmation from request
 * parameters and dispatching itself to handlers that implement its nested Handler interface.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ChangePasswordMsg extends AccountMsg {

    private static final String name = decodeString("");
    private static final String PARAM_CONFIRM_PASSWORD
            = decodeString("");
    private static final String PARAM_NEW_PASSWORD = decodeString("");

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
     * The cast assumes the handler implements ChangePasswordMsg.Handler; any other handler fails
     * with a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 13);
        }
        return chars;
    }

    /**
     * Uses its own five XOR values by position modulo 5, after a one-character input has been
     * XORed with 13, then interns the result.
     */
    private static String decodeString(String str) {
        char[] chars = toXorChars(str);
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (
                    (i % 5 == 0) ? (char)57 :
                    (i % 5 == 1) ? (char)71 :
                    (i % 5 == 2) ? (char)94 :
                    (i % 5 == 3) ? (char)9 :
                    (char)13));
        }
        return new String(chars).intern();
    }

    /**
     * Implemented by ChangePasswordHandler to receive these messages.
     */
    public interface Handler extends EventHandler {
        void handle(ChangePasswordMsg event);
    }
}
