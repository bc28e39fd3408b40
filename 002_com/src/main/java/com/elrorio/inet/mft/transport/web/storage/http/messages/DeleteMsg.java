/*
 * Wraps a delete request that may carry several paths, for dispatch to DeleteMsg.Handler. Its
 * summary is a label followed by every path from getPathes(). The label and the name come from a
 * static table rebuilt at class load by a per-position XOR.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteMsg extends WebHttpMsg {

    private static final String fragments[] = {
        decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))
    };
    
    public DeleteMsg(RequestContext context, ResponseContext response)
        throws Exception
    {
        super(context, response);
    }

    public String getName() {
        // Index 1 holds the name here, while index 0 is the summary label, the reverse of CwdMsg.
        return fragments[1];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer(fragments[0]);
        String[] pathes = getPathes();
        // A null path array yields just the label.
        if (pathes != null) {
            for (int i = 0; i < pathes.length; i++) {
                // The separator goes only between entries, so paths a, b, c give a, sep, b, sep,
                // c.
                if (i > 0) sb.append("");
                sb.append(pathes[i]);
            }
        }
        return sb.toString();
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] toCharsForDecode(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            // Only a one-character input gets this extra XOR before the position-0 key of
            // decodeString is applied.
            c[0] ^= 0x33;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0; i < c.length; i++) {
            int j;
            switch (i % 5) {
            case 0: j = 19;
                    break;
            case 1: j = 73;
                    break;
            case 2: j = 117;
                    break;
            case 3: j = 44;
                    break;
            default: j = 51;
            }
            c[i] ^= j;
        }
        return new String(c).intern();
    }
    

    public interface Handler extends EventHandler {
        void handle(DeleteMsg event);
    }
}
