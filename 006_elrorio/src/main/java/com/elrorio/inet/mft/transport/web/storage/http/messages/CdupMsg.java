/*
 * Turns a request into a move to the parent directory by writing PathUtils.parentDir() into the
 * parameter named parameterName and then handling it exactly as CwdMsg does. The parameter is set
 * on the given RequestContext object itself before the superclass constructor runs, so whoever
 * holds that context sees the change.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.vfs.PathUtils;

public class CdupMsg extends CwdMsg {
    private static final String parameterName;

    static {
        parameterName = decrypt(stringToChars(""));
    }

    /**
     * Static because it runs inside the super(...) argument, before any instance exists; it
     * returns the same context it received so the call can be chained.
     */
    private static RequestContext addParameters(RequestContext requestContext) {

        requestContext.setParameter(parameterName, PathUtils.parentDir());

        return requestContext;
    }

    public CdupMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(CdupMsg.addParameters(requestContext), responseContext);
    }

  	/**
  	 * A one-character input is XORed with 90 here and then with 27 by decrypt at position 0.
  	 */
  	private static char[] stringToChars(String s) {
  	    char[] result=s.toCharArray();
  	    if (result.length==1) {
  	        result[0]^=90;
  	    }
  	    return result;
  	}
  	
  	// Decodes an XOR-masked string constant.
  	private static String decrypt(char[] xorChars) {
  	    // The key cycles by position, with i % 5 picking 27, 0177, 033, 'G' or 'Z'; the array is
  	    // changed in place.
  	    for (int i=0,l=xorChars.length;i<l;i++) {
  	        char xor=0;
  	        switch (i%5) {
  	            case 0 : {
  	                xor=27;
  	                break;
  	            }
  	            case 1 : {
  	                xor='\177';
  	                break;
  	            }
  	            case 2 : {
  	                xor='\033';
  	                break;
  	            }
  	            case 3 : {
  	                xor='G';
  	                break;
  	            }
  	            default : {
  	                xor='Z';
  	            }
  	        }
  	        xorChars[i]=(char)(xorChars[i]^xor);
  	    }
  	    return new String(xorChars).intern();
  	}

}
