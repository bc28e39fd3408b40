/*
 * Wraps a directory-listing request for ListMsg.Handler. It supplies only a fixed name, rebuilt at
 * class load, and inherits any path or parameter handling from WebHttpMsg.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ListMsg extends WebHttpMsg {

    public static boolean loopBreak = false;

    private static final String name = decodeString(toCharsForDecode(""));

    public ListMsg(RequestContext context, ResponseContext response)
        throws Exception
    {
        super(context, response);
    }

    public String getName() {
        return name;
    }

    /**
     * Casts to ListMsg.Handler, so a handler of another message type raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] toCharsForDecode(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 7;
        return c;
    }

    /**
     * Same per-position XOR as the other messages, written as a while loop; i advances only after
     * the XOR, so each index from 0 to length-1 is visited once.
     */
    private static String decodeString(char c[]) {
        int i = 0;
        while (i < c.length) {
            int j;
            switch(i % 5) {
                case 0: j = 112; break;
                case 1: j = 50; break;
                case 2: j = 76; break;
                case 3: j = 95; break;
                default: j = 7; break;
            }
            c[i] ^= j;
            i++;
        }
        return (new String(c)).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ListMsg event);
    }
}
