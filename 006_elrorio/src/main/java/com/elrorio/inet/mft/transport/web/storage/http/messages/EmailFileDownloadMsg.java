/*
 * Represents a request to download a file shared by email: the descriptor id is read from the
 * request parameter named PARAM_ID, and the EventContext given at construction travels with the
 * message for the handler to use. Unlike the other messages here it also passes a Session to
 * WebHttpMsg. Its name and parameter-string prefix come from downloadMsgStrings, and accept
 * dispatches to an EmailFileDownloadMsg.Handler.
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
     * decrypt reads no static fields, so running this initializer before downloadMsgStrings is
     * harmless.
     */
    private static final String PARAM_ID = decrypt(stringToChars(""));
    private final EventContext domain;
    private static final String[] downloadMsgStrings = {
            
            decrypt(stringToChars("")), 
            
            decrypt(stringToChars(""))
            
            };

    public EmailFileDownloadMsg(Session session, RequestContext requestContext, ResponseContext responseContext, EventContext domain) {
        super(session, requestContext, responseContext);
        // domain must be non-null; it is stored as given and returned by getDomain.
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getName() {
        return downloadMsgStrings[0];
    }

    public String getId() {
        // Not cached: each call reads the request parameter again.
        return requestContext.getParameter(PARAM_ID);
    }

    public EventContext getDomain() {
        return domain;
    }

    public String getParametersString() {
        return new StringBuffer().append(downloadMsgStrings[1]).append(getId()).toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * EmailFileDownloadMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((EmailFileDownloadMsg.Handler)handler).handle(this);
    }

  	/**
  	 * A one-character input is XORed with '<' here and then with '\\' by decrypt at position 0.
  	 */
  	private static char[] stringToChars(String s) {
  	    char[] result=s.toCharArray();
  	    if (result.length==1) {
  	        result[0]^='<';
  	    }
  	    return result;
  	}
  	
  	// Decodes an XOR-masked string constant.
  	private static String decrypt(char[] xorChars) {
  	    // The key cycles by position, with i % 5 picking '\\', '5', 'T', 'd' or '<'.
  	    for (int i=0,l=xorChars.length;i<l;i++) {
  	        char xor=0;
  	        switch (i%5) {
  	            case 0 : {
  	                xor='\\';
  	                break;
  	            }
  	            case 1 : {
  	                xor='5';
  	                break;
  	            }
  	            case 2 : {
  	                xor='T';
  	                break;
  	            }
  	            case 3 : {
  	                xor='d';
  	                break;
  	            }
  	            default : {
  	                xor='<';
  	            }
  	        }
  	        xorChars[i]=(char)(xorChars[i]^xor);
  	    }
  	    return new String(xorChars).intern();
  	}

    /**
     * Callback a handler implements to receive email file download messages through accept.
     */
    public interface Handler extends EventHandler {
        void handle(EmailFileDownloadMsg msg);
    }
}
