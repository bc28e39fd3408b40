/*
 * Defines the message for the manage-account page. It carries the request and response contexts
 * through AccountMsg and reports a fixed decoded name with no parameters. It dispatches itself by
 * casting the given handler to its nested Handler interface and calling handle(this);
 * ManageAccountHandler is one such handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageAccountMsg extends AccountMsg {

    /**
     * Decoded once when the class is initialised, and returned by every getName call.
     */
    private static final String messageName = decodeToString(decodeToChars(""));

    public ManageAccountMsg(RequestContext requestContext, ResponseContext response) {
        super(requestContext, response);
    }

    public String getName() {
        return messageName;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * If the handler does not implement ManageAccountMsg.Handler, the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ManageAccountMsg.Handler) eventHandler).handle(this);
    }

    // First step of the string decoding: single characters get an extra XOR.
    private static char[] decodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '3';
        }
        return chars;
    }

    // Second step of the string decoding: XOR with a five-character repeating key.
    private static String decodeToString(char[] chars) {
        // Decodes in place, choosing the key character by index modulo 5, and interns the
        // resulting string.
        char[] decodedChars = chars;
        int length = decodedChars.length;
        for (int i = 0; length > i; i++) {
            char[] chars1 = decodedChars;
            int i1 = i;
            switch (i % 5) {
                case 0:
                    chars1[i1] = (char) (decodedChars[i] ^ '@');
                    break;

                case 1:
                    chars1[i1] = (char) (decodedChars[i] ^ ';');
                    break;

                case 2:
                    chars1[i1] = (char) (decodedChars[i] ^ 'f');
                    break;

                case 3:
                    chars1[i1] = (char) (decodedChars[i] ^ 29);
                    break;

                default:
                    chars1[i1] = (char) (decodedChars[i] ^ '3');
                    break;
            }
        }
        return new String(decodedChars).intern();
    }

    /**
     * Implemented by handlers that accept this message; accept calls this handle method with the
     * message itself.
     */
    public interface Handler extends EventHandler {

        void handle(ManageAccountMsg manageAccountMsg);

    }
}
