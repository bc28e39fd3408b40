/*
 * Handles a cancel request for a running upload. On a message event it binds itself to the session
 * as the handler for the cancel message type. When a cancel message arrives, it marks the
 * request's progress token as canceled, renders a list view and flags the message handled. The
 * upload loop and the cleanup in the upload handler read that canceled flag from the same token.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

public class UploadCancelMessageHandler extends AbstractMessageHandler implements UploadCancelMsg.Handler {

    /**
     * Holds the message class, filled on the first handle(MessageEvent) call and reused after
     * that.
     */
    static Class uploadCancelMsgClass;


    private static final String[] strings = {
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    };

    public void handle(MessageEvent event) {
        Session channel = event.getSession();
        // Both lines go through the cached field, so the lookup by name runs only while the field
        // is still null.
        channel.setOption(strings[2], (null == uploadCancelMsgClass) ? (uploadCancelMsgClass = classForName(strings[1])) : uploadCancelMsgClass);
        channel.bind((null == uploadCancelMsgClass) ? (uploadCancelMsgClass = classForName(strings[1])) : uploadCancelMsgClass, this);
    }

    public void handle(UploadCancelMsg message) {
        UploadProgressToken token = UploadProgressToken.getToken(message.getRequestContext());
        // Without a token there is nothing to mark, but the list view is rendered either way.
        if (null != token) {
            token.setCanceled();
        }
        createListView(strings[0], message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    static final Class classForName(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an Error and keeps the original exception as
            // its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
        return clazz;
    }

	private static char[] toXorChars(String str) {
		final char[] c = str.toCharArray();
		// A one-character input gets an extra XOR with 3 before the five-position key pass.
		if (1 == c.length) { c[0] ^= 3; }
		return c;
	}

	// Decodes an obfuscated string constant with a repeating XOR key.
	private static String xorDecode(char[] c) {
		// The key cycles every five positions, and the result is interned.
		for (int i = 0,l=c.length; l>i; ++i) {
			switch(i%5) {
			case 0:c[i]^=5;break;
			case 1:c[i]^=3;break;
			case 2:c[i]^=100;break;
			case 3:c[i]^=82;break;
			default:c[i]^=3;break;
			}	
		}
		return new String(c).intern();
	}
}
