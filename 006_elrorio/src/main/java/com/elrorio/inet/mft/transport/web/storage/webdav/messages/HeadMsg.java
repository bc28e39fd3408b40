/*
 * Holds a request and response as a WebDavMsg subtype, and accept delivers it to HeadMsg.Handler.
 * Its name is decoded a single time at class load through stringToChars and then decodeName, and
 * getName just returns the stored result.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class HeadMsg extends WebDavMsg {

    private final static String messageName = decodeName(stringToChars(""));

    public HeadMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return messageName;
    }

    /**
     * The cast makes HeadMsg.Handler a precondition; any other EventHandler throws a
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((HeadMsg.Handler)eventHandler).handle(this);
    }

    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // 0x45 is 69, the same value decodeName uses at index 4, so this extra step only
            // matters for one-character input.
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Reverses the repeating five-value XOR applied to the stored name.
    private static String decodeName(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded names from different message
        // classes share one String object.
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(HeadMsg headMsg);

    }
}
