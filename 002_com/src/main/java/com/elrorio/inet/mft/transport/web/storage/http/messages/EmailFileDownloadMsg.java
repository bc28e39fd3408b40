/*
 * Wraps a request to fetch a file by an id parameter, for EmailFileDownloadMsg.Handler. It carries
 * the session and an EventContext domain alongside the request so the handler can resolve the id.
 * The id is read from the request context on each call, and the summary is a label followed by
 * that id.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EmailFileDownloadMsg extends WebHttpMsg {

    /**
     * Final; the constructor passes it to Assert.notNull before storing it.
     */
    private final EventContext domain;
    
    private static final String PARAM_ID = decodeString(toCharsForDecode(""));

    private static final String fragments[] = {
        decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))
    };
    
    public EmailFileDownloadMsg(Session session, RequestContext context,
        ResponseContext response, EventContext domain)
    {
        // Unlike the other messages here, the session is passed explicitly to the superclass.
        super(session, context, response);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getName() {
        return fragments[1];
    }

    public String getId() {
        // Read fresh from requestContext each time; a null result shows as "null" in the summary.
        return requestContext.getParameter(PARAM_ID);
    }

    public EventContext getDomain() {
        return domain;
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer()
            .append(fragments[0])
            .append(getId());
        return sb.toString();
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] toCharsForDecode(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x66;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0; i < c.length; i++) {
            int j;
            switch (i % 5) {
            case 0: j = 89;
                    break;
            case 1: j = 8;
                    break;
            case 2: j = 61;
                    break;
            case 3: j = 37;
                    break;
            default: j = 102;
            }
            c[i] ^= j;
        }
        return new String(c).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileDownloadMsg event);
    }
}
