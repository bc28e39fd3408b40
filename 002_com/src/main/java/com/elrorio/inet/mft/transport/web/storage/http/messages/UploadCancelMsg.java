/*
 * Carries a request and response context as a cancel message; accept hands it to a handler that
 * must implement the nested Handler interface, and getName returns a name computed once, when the
 * class loads, by XORing each character with a key that cycles by index. Unlike its sibling
 * messages, the constructor declares no checked exception.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadCancelMsg extends WebHttpMsg {

    /**
     * Computed once and interned, so every instance shares the same String object.
     */
    private static final String NAME = decodeString(toCharsForDecode(""));
    
    public UploadCancelMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return NAME;
    }

    /**
     * A handler that lacks UploadCancelMsg.Handler causes a ClassCastException here, not a silent
     * skip.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toCharsForDecode(String value) {
        char[] array = value.toCharArray();
        // A one-character value is XORed with 69 and then, at index 0, with 50 in decodeString.
        if (array.length == 1) array[0] ^= 69;
        return array;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] array) {
        for (int jj = 0, key, len = array.length; jj < len; jj++) {
            // Position selects the key: index 3 gives key 18, and index 8 gives 8 % 5 = 3, so also
            // key 18.
            switch (jj % 5) {
                case 0: key = 50; break;
                case 1: key = 96; break;
                case 2: key = 55; break;
                case 3: key = 18; break;
                default: key = 69;
            }
            array[jj] = (char) (array[jj] ^ key);
        }
        return new String(array).intern();
    }

    public interface Handler extends EventHandler {
        void handle(UploadCancelMsg event);
    }
}
