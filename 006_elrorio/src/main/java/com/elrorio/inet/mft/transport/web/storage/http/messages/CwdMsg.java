/*
 * Represents a change-directory request as a WebHttpMsg event: its name and the prefix of its
 * parameter string come from cwdStrings, and the path comes from WebHttpMsg.getPath. accept hands
 * the message to a CwdMsg.Handler, so any handler it visits must implement that interface. CdupMsg
 * reuses all of this after setting the path parameter.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class CwdMsg extends WebHttpMsg {
    private static final String[] cwdStrings;
    
    static {
        String str0=decrypt(stringToChars(""));
        String str1=decrypt(stringToChars(""));
        cwdStrings=new String[] { str0, str1 };
    }

    public CwdMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return cwdStrings[0];
    }

    public String getParametersString() {
        // cwdStrings[1] followed directly by the path; a null path is appended by StringBuffer as
        // the text null.
        return new StringBuffer().append(cwdStrings[1]).append(getPath()).toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement CwdMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((CwdMsg.Handler)handler).handle(this);
    }

    /**
     * A one-character input is XORed with 44 here and again with ',' (also 44) by decrypt at
     * position 0, so the two cancel.
     */
    private static char[] stringToChars(String s) {
        char[] result=s.toCharArray();
        if (result.length==1) {
            result[0]^=44;
        }
        return result;
    }

    // Decodes an XOR-masked string constant.
    private static String decrypt(char[] xorChars) {
        // The key cycles by position, with i % 5 picking ',', '!', 'I', 033 or ','.
        for (int i=0,l=xorChars.length;i<l;i++) {
            char xor=0;
            switch (i%5) {
                case 0 : {
                    xor=',';
                    break;
                }
                case 1 : {
                    xor='!';
                    break;
                }
                case 2 : {
                    xor='I';
                    break;
                }
                case 3 : {
                    xor='\033';
                    break;
                }
                default : {
                    xor=',';
                }
            }
            xorChars[i]=(char)(xorChars[i]^xor);
        }
        return new String(xorChars).intern();
    }
    

    /**
     * Callback a handler implements to receive change-directory messages through accept.
     */
    public interface Handler extends EventHandler {
        void handle(CwdMsg msg);
    }
}
