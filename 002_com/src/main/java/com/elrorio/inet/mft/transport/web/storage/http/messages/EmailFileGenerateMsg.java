/*
 * Wraps a request that gives a recipient, an expiry and a message body for one or more paths, for
 * EmailFileGenerateMsg.Handler. It also carries the MftDomain in which the handler should act.
 * Each of the three values is read raw from the request context on demand, under a parameter name
 * rebuilt at class load. The summary is a label followed by the paths.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class EmailFileGenerateMsg extends WebHttpMsg {

    /**
     * Final; checked with Assert.notNull once in the constructor.
     */
    private final MftDomain domain;
    
    private static final String PARAM_RECIPIENT = decodeString(toCharsForDecode(""));

    private static final String PARAM_EXPIRES = decodeString(toCharsForDecode(""));
    
    private static final String PARAM_MESSAGE = decodeString(toCharsForDecode(""));
    
    private static final String fragments[] = {
        decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))
    };
    
    public EmailFileGenerateMsg(RequestContext context, ResponseContext response, MftDomain domain) {
        super(context, response);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getName() {
        return fragments[1];
    }

    public MftDomain getDomain() {
        return domain;
    }

    public String getRecipient() {
        return requestContext.getParameter(PARAM_RECIPIENT);
    }

    public String getExpires() {
        // Returned as the raw parameter string, unparsed.
        return requestContext.getParameter(PARAM_EXPIRES);
    }

    public String getBody() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }
    
    public String getParametersString() {
        StringBuffer sb = new StringBuffer(fragments[0]);
        String[] pathes = getPathes();
        // Same joining as DeleteMsg: a null array gives only the label, and the separator goes
        // between entries only.
        if (pathes != null) {
            for (int i = 0; i < pathes.length; i++) {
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
            c[0] ^= 0x7f;
        }
        return c;
    }

    /**
     * Each character is XORed with the key at position i % 5, so index 6 uses the second key, 90.
     */
    private static String decodeString(char[] c) {
        for (int i = 0; i < c.length; i++) {
            int j;
            switch (i % 5) {
            case 0: j = 73;
                    break;
            case 1: j = 90;
                    break;
            case 2: j = 80;
                    break;
            case 3: j = 75;
                    break;
            default: j = 127;
            }
            c[i] ^= j;
        }
        return new String(c).intern();
    }
    

    public interface Handler extends EventHandler {
        void handle(EmailFileGenerateMsg event);
    }
}
