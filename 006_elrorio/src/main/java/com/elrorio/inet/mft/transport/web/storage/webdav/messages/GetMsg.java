/*
 * Represents a request and response pair as a WebDavMsg subtype that accept routes to
 * GetMsg.Handler. A static name is built at class load by a cyclic five-key XOR and served
 * unchanged by getName, so every instance reports the same name.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class GetMsg extends WebDavMsg {

    /**
     * Static and final, so it is set during class initialisation, before any constructor runs.
     */
    private final static String messageName = decodeName(stringToChars(""));

    public GetMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return messageName;
    }

    /**
     * Handlers must implement GetMsg.Handler; other EventHandler types fail the cast.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetMsg.Handler)eventHandler).handle(this);
    }

    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Reverses the repeating five-value XOR applied to the stored name.
    private static String decodeName(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions: index 8 gives 8 % 5 = 3 and therefore key 46,
            // while index 10 returns to key 34.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(GetMsg getMsg);

    }
}
