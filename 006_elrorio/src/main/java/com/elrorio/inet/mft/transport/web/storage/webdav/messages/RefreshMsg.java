/*
 * Wraps one web request and response as a message for handler dispatch, extending WebMsg directly
 * so its constructor declares no checked exception. getName returns a name fixed at class load by
 * a position-keyed XOR, and getParametersString returns the same fixed value for every instance.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class RefreshMsg extends WebMsg {

    private final static String messageName = decodeName(stringToChars(""));

    public RefreshMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return messageName;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * Needs a RefreshMsg.Handler; any other EventHandler type fails the cast with a
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((RefreshMsg.Handler)eventHandler).handle(this);
    }

    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // 0x62 is 98, the key decodeName uses at index 4, so one character c becomes c ^ 0x62
            // ^ 24.
            chars[0] ^= 0x62;
        }
        return chars;
    }

    // Reverses the repeating five-value XOR applied to the stored name.
    private static String decodeName(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 gives key 1, which flips only the lowest bit of that character.
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(RefreshMsg refreshMsg);

    }
}
