/*
 * Wraps the step before an upload for PrepareUploadMsg.Handler. It adds only a fixed name, decoded
 * at class load, and relies on WebHttpMsg for the request and response.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class PrepareUploadMsg extends WebHttpMsg {

    private static final String name = decodeString(toCharsForDecode(""));

    public PrepareUploadMsg(RequestContext context, ResponseContext response)
        throws Exception
    {
        super(context, response);
    }

    public String getName() {
        return name;
    }

    /**
     * Double dispatch into PrepareUploadMsg.Handler; other handler types raise ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] toCharsForDecode(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] ^= 0x36;
        }
        return c;
    }

    /**
     * XORs in place with a five-key cycle and interns the result, so the stored name is the shared
     * canonical instance of that string.
     */
    private static String decodeString(char[] c) {
        for(int i = 0; i < c.length; i++) {
            int k;
            switch(i % 5) {
            case 0: k = 32; break;
            case 1: k = 27; break;
            case 2: k = 96; break;
            case 3: k = 84; break;
            default: k = 54; break;
            }
            c[i] ^= k;
        }
        return (new String(c)).intern();
    }

    public interface Handler extends EventHandler {
        void handle(PrepareUploadMsg event);
    }
}
