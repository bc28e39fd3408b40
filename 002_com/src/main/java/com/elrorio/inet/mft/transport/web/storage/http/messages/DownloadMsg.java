/*
 * Wraps a download request for DownloadMsg.Handler. The path comes from WebHttpMsg when it has
 * one. Otherwise it is taken from the request URL through a UrlPathHelper, URL-decoded with a
 * charset named in the static table, and cut to its last segment. The summary is a label plus that
 * path.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.EventHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMsg extends WebHttpMsg {

    private UrlPathHelper pathHelper;
    
    private static final String fragments[] = {
        decodeString(toCharsForDecode("")), decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))
    };
    
    public DownloadMsg(RequestContext context, ResponseContext response) {
        super(context, response);
        // Built in the constructor from the raw request so lookupPath can run at any later getPath
        // call.
        pathHelper = new UrlPathHelper(context.getRequest());
    }

    public String getName() {
        return fragments[2];
    }

    public String getPath() {
        String path = super.getPath();
        // The URL fallback runs on every call in which the superclass path is null; nothing is
        // cached.
        return path != null ? path : lookupPath();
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

    private String lookupPath() {
        try {
            String path = URLDecoder.decode(pathHelper.lookupPathForRequest(), fragments[0]);
            // lastIndexOf returns -1 when the marker is absent, so the +1 then keeps the whole
            // decoded string.
            return path.substring(path.lastIndexOf("") + 1);
        }
        catch (UnsupportedEncodingException e) {
            // Null here flows back through getPath, so the summary can then read "null".
            return null;
        }
    }

    private static char[] toCharsForDecode(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x72;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0; i < c.length; i++) {
            int j;
            switch (i % 5) {
            case 0: j = 55;
                    break;
            case 1: j = 35;
                    break;
            case 2: j = 93;
                    break;
            case 3: j = 52;
                    break;
            default: j = 114;
            }
            c[i] ^= j;
        }
        return new String(c).intern();
    }
    

    public interface Handler extends EventHandler {
        void handle(DownloadMsg event);
    }
}
