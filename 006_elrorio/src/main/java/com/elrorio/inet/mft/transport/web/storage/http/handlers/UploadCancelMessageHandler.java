/*
 * Registers itself on a session for a message class resolved by name, then handles upload-cancel
 * messages. It marks the upload progress token found through the request context as canceled,
 * renders a list view and flags the message as handled. The upload handler reads that same token,
 * stopping its field loop and deleting the written file once the flag is set.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

public class UploadCancelMessageHandler extends AbstractMessageHandler implements UploadCancelMsg.Handler {
    static Class uploadCancelMsgClass;
           private static final String[] STRINGS = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
	
	public void handle(RequestEvent event) {
		Session session = event.getSession();
		// The class is resolved once and cached in the static field, so later calls skip the
		// lookup; the same class is stored as a session option and bound to this handler.
		session.setOption(STRINGS[0], uploadCancelMsgClass == null ? (uploadCancelMsgClass = classForName(STRINGS[1])) : uploadCancelMsgClass);
		session.bind(uploadCancelMsgClass == null ? (uploadCancelMsgClass = classForName(STRINGS[1])) : uploadCancelMsgClass, this);
	}

	/**
	 * Cancels upload operation.
	 */
    public void handle(UploadCancelMsg msg) {
    	UploadProgressToken token = UploadProgressToken.getToken(msg.getRequestContext());
  
    	// With no token for this request there is nothing to cancel, but the view is still
    	// rendered and the message still marked handled.
    	if (token != null) {  
    		token.setCanceled();
    	}
 
        View view = createListView(STRINGS[2], msg);
        view.render(msg.getRequest(), msg.getResponse());	        
        msg.setHandled();
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked error and keeps the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Restores an encoded string constant.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo five, and the resulting
     * string is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
