/*
 * Wraps a rename request for RenameMsg.Handler. The old and new names are read directly from the
 * underlying request, under two parameter names rebuilt at class load. The summary is built from
 * two labels, the value of getContext() from WebHttpMsg, and the destination.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class RenameMsg extends WebHttpMsg {

    private static final String NEW_NAME_PARAM = decodeString(toCharsForDecode(""));

    private static final String OLD_NAME_PARAM = decodeString(toCharsForDecode(""));

    private static final String fragments[] = {
        decodeString(toCharsForDecode("")), decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))
    };
    
    public RenameMsg(RequestContext context, ResponseContext response)
        throws Exception
    {
        super(context, response);
    }

    public String getSource() {
        // Reads from the object returned by requestContext.getRequest(), not through
        // requestContext.getParameter as the other messages here do.
        return requestContext.getRequest().getParameter(OLD_NAME_PARAM);
    }

    public String getDestination() {
        return requestContext.getRequest().getParameter(NEW_NAME_PARAM);
    }

    public String getName() {
        return fragments[2];
    }

    public String getParametersString() {
        // Gives label, getContext(), second label, destination; the source name is not part of it,
        // and a null destination shows as "null".
        StringBuffer sb = new StringBuffer()
            .append(fragments[0])
            .append(getContext())
            .append(fragments[1])
            .append(getDestination());
        return sb.toString();
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] toCharsForDecode(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1) {
            c[0] ^= 0x59;
        }
        return c;
    }

    /**
     * Per-position XOR with five keys; the fifth key, 89, equals the one-character tweak 0x59 in
     * toCharsForDecode.
     */
    private static String decodeString(char c[]) {
        for(int i = 0; i < c.length; i++) {
            int k;
            switch(i % 5) {
            case 0: k = 59; break;
            case 1: k = 124; break;
            case 2: k = 113; break;
            case 3: k = 15; break;
            default: k = 89; break;
            }
            c[i] ^= k;
        }
        return (new String(c)).intern();
    }

    public interface Handler extends EventHandler {
        void handle(RenameMsg event);
    }
}
