/*
 * Message for the user-list page. It holds the request and response contexts, reports a name
 * decoded once at class load and an empty parameter string, finds its domain two context levels
 * up, and dispatches itself to a ManageUsersMsg.Handler through accept.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageUsersMsg extends AccountMsg {

    private static final String name;
    static {
        name = decodeToString(decodeToChars(""));
    }

    public ManageUsersMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return name;
    }

    public void getSortOrder() {
    }

    public String getParametersString() {
        return "";
    }

    public MftDomain getDomain() {
        // The domain is the context that encloses the enclosing context. The cast throws
        // ClassCastException if that object is not an MftDomain.
        return (MftDomain) getContext().getEnclosedContext().getEnclosedContext();

    }

    /**
     * The cast requires the handler that is passed in to implement ManageUsersMsg.Handler, as
     * ManageUsersHandler does.
     */
    protected void accept(EventHandler eventHandler) {
        ((ManageUsersMsg.Handler) eventHandler).handle(this);
    }


 	// single-character strings get an extra XOR before the main decoding
 	private static final char[] decodeToChars(final String strings1)
 	{
 		final char[] chars = strings1.toCharArray();
 		if (chars.length==1) chars[0] ^= 15;
 		return chars;
 	}

 	// XOR-decodes the characters with a repeating five-value key
 	private static final String decodeToString(final char[] data)
 	{
 		for (int i = 0; i < data.length; i++)
 		{
 			int key;
 			switch (i % 5)
 			{
 				case 0: key = 103; break;
 				case 1: key = 17; break;
 				case 2: key = 123; break;
 				case 3: key = 65; break;
 				default: key = 15; break;
 			}
 			data[i] ^= key;
 		}
 		return new String(data).intern();
 	}

     /**
      * Implemented by any object that receives this message, which lets accept call it without
      * reflection.
      */
     public interface Handler extends EventHandler {

            public void handle(ManageUsersMsg manageUsersMsg);
        }
}
