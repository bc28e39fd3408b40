/*
 * Represents one request and response as a WebDavMsg subtype that accept delivers to
 * PutMsg.Handler. A name computed during class initialisation, by XORing each stored character
 * with a key picked by its position, is shared by every instance.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class PutMsg extends WebDavMsg {

    private final static String messageName = decodeName(stringToChars(""));

    public PutMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return messageName;
    }

    /**
     * Casts to PutMsg.Handler without a check; a mismatched handler throws a ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((PutMsg.Handler)eventHandler).handle(this);
    }

    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // 6 is the key decodeName applies at index 4, so a single character c ends up as c ^ 6
            // ^ 109.
            chars[0] ^= 6;
        }
        return chars;
    }

    // Reverses the repeating five-value XOR applied to the stored name.
    private static String decodeName(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Implementations receive, through this single method, each PutMsg passed to accept.
     */
    public interface Handler extends EventHandler {

        void handle(PutMsg putMsg);

    }
}
