/*
 * Represents a download request and works out which file it names. A path from WebHttpMsg.getPath
 * wins; otherwise the path is read from the request URL via UrlPathHelper, decoded with the
 * charset in downloadStrings[0] and cut to its tail. The name and parameter-string prefix also
 * come from downloadStrings, and accept dispatches to a DownloadMsg.Handler.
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
    private static final String[] downloadStrings;
    
    static {
    	
    	String str0=decrypt(stringToChars(""));
    	
    	String str1=decrypt(stringToChars(""));
    	
    	String str2=decrypt(stringToChars(""));
    	
    	downloadStrings=new String[] { str0, str1, str2 };
    	
    }

    public DownloadMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
        // Wraps the raw request so the URL path can be read later, which only happens when no path
        // parameter is present.
        pathHelper = new UrlPathHelper(requestContext.getRequest());
    }
    
    public String getName() {
        return downloadStrings[2];
    }

    public String getPath() {
        String path = super.getPath();
        // Falls back to the URL each time it is called, since the looked-up path is not cached.
        return path != null ? path : lookupPath();
    }

    public String getParametersString() {
        return new StringBuffer().append(downloadStrings[1]).append(getPath()).toString();
    }

    protected void accept(EventHandler handler) {
    	
        ((DownloadMsg.Handler)handler).handle(this);
    }

    private String lookupPath() {
        try {
            // URLDecoder turns percent escapes and '+' into characters using the charset named by
            // downloadStrings[0].
            String decoded = URLDecoder.decode(pathHelper.lookupPathForRequest(), downloadStrings[0]);
            return decoded.substring(decoded.lastIndexOf("") + 1);
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset yields null, which then reaches getPath callers and is
            // printed as null in getParametersString.
            return null;
        }
    }
    
    /**
     * A one-character input is XORed with 4 here and then with 13 by decrypt at position 0.
     */
    private static char[] stringToChars(String s) {
    	char[] result=s.toCharArray();
    	if (result.length==1) {
   	    result[0]^=4;
    	}
    	return result;
    }
    
    // Decodes an XOR-masked string constant.
    private static String decrypt(char[] xorChars) {
      // The key cycles by position, with i % 5 picking 13, '.', '|', 'v' or 04.
      for (int i=0,l=xorChars.length;i<l;i++) {
   	  char xor=0;
   	  switch (i%5) {
   	      case 0 : {
   	          xor=13;
   	          break;
   	      }
   	      case 1 : {
   	          xor='.';
   	          break;
   	      }
   	      case 2 : {
   	          xor='|';
   	          break;
   	      }
   	      case 3 : {
   	          xor='v';
   	          break;
   	      }
   	      default : {
   	          xor='\004';
   	      }
   	  }
   	  xorChars[i]=(char)(xorChars[i]^xor);
      }
      return new String(xorChars).intern();
    }
    

    public interface Handler extends EventHandler {
        void handle(DownloadMsg msg);
    }
}
