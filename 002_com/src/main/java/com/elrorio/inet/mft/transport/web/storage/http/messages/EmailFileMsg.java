/*
 * Wraps a request to e-mail files, for EmailFileMsg.Handler. From request parameters it exposes a
 * recipient list, sender, subject, body and expiry, and the paths come from WebHttpMsg. Unlike the
 * other e-mail messages, it is not handed a domain. Instead it finds the MftDomain by climbing two
 * levels of enclosing context above the session. All parameter names and the recipient separator
 * are rebuilt at class load by the per-position XOR in decodeString.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EmailFileMsg extends WebHttpMsg {

    private static final String PARAM_TO_ADDRESS = decodeString(toCharsForDecode(""));
    
    private static final String PARAM_FROM_ADDRESS = decodeString(toCharsForDecode(""));

    private static final String PARAM_SUBJECT = decodeString(toCharsForDecode(""));
    
    private static final String EMAIL_SEPARATOR = decodeString(toCharsForDecode(""));
    
    private static final String PARAM_MESSAGE = decodeString(toCharsForDecode(""));
    
    private static final String PARAM_EXPIRES = decodeString(toCharsForDecode(""));
    
    private static final String fragments[] = {
        decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))
    };
    
    public EmailFileMsg(RequestContext context, ResponseContext response) {
        super(context, response);
    }

    public MftDomain getDomain() {
        // Throws ClassCastException if the context two levels up is not an MftDomain, and
        // NullPointerException if the first getEnclosedContext call returns null.
        return (com.elrorio.inet.mft.common.MftDomain)getSession().getEnclosedContext().getEnclosedContext();
    }

    public String getName() {
        return fragments[0];
    }

    public String[] getToAddresses() {
        String to = requestContext.getParameter(PARAM_TO_ADDRESS);
        // A missing parameter yields an empty array rather than null, so callers can loop without
        // a null check; a present value is split on EMAIL_SEPARATOR by StringTools.
        return to != null ? StringTools.split(to, EMAIL_SEPARATOR, false) : new String[0];
    }

    public String getFromAddress() {
        return requestContext.getParameter(PARAM_FROM_ADDRESS);
    }

    public String getSubject() {
        return requestContext.getParameter(PARAM_SUBJECT);
    }

    public String getBody() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }

    public String getExpires() {
        return requestContext.getParameter(PARAM_EXPIRES);
    }

    public String getParametersString() {
        // Label first, then the paths joined as in DeleteMsg; no address data enters the summary.
        StringBuffer sb = new StringBuffer(fragments[1]);
        String[] pathes = getPathes();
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
            c[0] ^= 0x63;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0; i < c.length; i++) {
            int j;
            switch (i % 5) {
            case 0: j = 40;
                    break;
            case 1: j = 74;
                    break;
            case 2: j = 29;
                    break;
            case 3: j = 88;
                    break;
            default: j = 99;
            }
            c[i] ^= j;
        }
        return new String(c).intern();
    }
    

    public interface Handler extends EventHandler {
        void handle(EmailFileMsg event);
    }
}
