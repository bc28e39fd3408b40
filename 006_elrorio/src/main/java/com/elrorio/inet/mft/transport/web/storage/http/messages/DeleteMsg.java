/*
 * Represents a delete request over the paths returned by WebHttpMsg.getPaths. Its parameter string
 * begins with deleteStrings[1] and appends the paths in order, but when the shared ListMsg.toggled
 * flag is set only the first path is written. accept dispatches to a DeleteMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteMsg extends WebHttpMsg {
    private static final String[] deleteStrings;
    
    static {
        String str0=decrypt(stringToChars(""));
        String str1=decrypt(stringToChars(""));
        deleteStrings=new String[] { str0, str1 };
    }

    public DeleteMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return deleteStrings[0];
    }

    public String getParametersString() {
		// Read once before the loop so a single call sees one value throughout.
		boolean toggled = ListMsg.toggled;
		StringBuffer sb=new StringBuffer(deleteStrings[1]);
        String[] paths=getPaths();
        // A null path array leaves only the prefix.
        if (paths!=null) {
            for (int i=0;i<paths.length;i++) {
                if (i>0) {
                    sb.append("");
                }
                sb.append(paths[i]);
                if (toggled) break;
            }
        }
        return sb.toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement DeleteMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((DeleteMsg.Handler)handler).handle(this);
    }

    /**
     * A one-character input is XORed with 127 here and then with 'a' by decrypt at position 0.
     */
    private static char[] stringToChars(String s) {
        char[] result=s.toCharArray();
        if (result.length==1) {
            result[0]^=127;
        }
        return result;
    }

    // Decodes an XOR-masked string constant.
    private static String decrypt(char[] xorChars) {
        // The key cycles by position, with i % 5 picking 'a', 021, '{', 013 or 0177.
        for (int i=0,l=xorChars.length;i<l;i++) {
            char xor=0;
            switch (i%5) {
                case 0 : {
                    xor='a';
                    break;
                }
                case 1 : {
                    xor='\021';
                    break;
                }
                case 2 : {
                    xor='{';
                    break;
                }
                case 3 : {
                    xor='\013';
                    break;
                }
                default : {
                    xor='\177';
                }
            }
            xorChars[i]=(char)(xorChars[i]^xor);
        }
        return new String(xorChars).intern();
    }
    

    /**
     * Callback a handler implements to receive delete messages through accept.
     */
    public interface Handler extends EventHandler {
        void handle(DeleteMsg msg);
    }
}
