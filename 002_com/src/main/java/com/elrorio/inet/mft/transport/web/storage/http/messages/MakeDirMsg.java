/*
 * Wraps a make-directory request for MakeDirMsg.Handler. It gives a fixed name and a summary of a
 * label plus the target path from WebHttpMsg. Both strings come from a two-entry table rebuilt at
 * class load by XORing each character with a key chosen by its index modulo 5.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MakeDirMsg extends WebHttpMsg {

    private static final String fragments[] = {
        decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))
    };

    public MakeDirMsg(RequestContext context, ResponseContext response)
        throws Exception
    {
        super(context, response);
    }

    public String getName() {
        // Entry 0 is the name and entry 1 the summary label, the same layout as CwdMsg.
        return fragments[0];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer()
            .append(fragments[1])
            .append(getPath());
        return sb.toString();
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] toCharsForDecode(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            // Applied before decodeString only to one-character input, so such a character is
            // XORed with 0x6d and then with the position-0 key 7.
            c[0] ^= 0x6d;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0; i < c.length; i++) {
            int j;
            switch (i % 5) {
            case 0: j = 7;
                    break;
            case 1: j = 121;
                    break;
            case 2: j = 126;
                    break;
            case 3: j = 126;
                    break;
            default: j = 109;
            }
            c[i] ^= j;
        }
        return new String(c).intern();
    }

    public interface Handler extends EventHandler {
        void handle(MakeDirMsg event);
    }
}
