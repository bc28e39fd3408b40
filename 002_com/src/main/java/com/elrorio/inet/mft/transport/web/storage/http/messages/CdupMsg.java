/*
 * Turns a change-to-parent request into a CwdMsg. Before the CwdMsg constructor sees the request
 * context, it writes the parent-directory value from VfsFactory into the context under one
 * parameter name. That name is rebuilt at class load by an XOR pass over a literal.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.vfs.VfsFactory;

public class CdupMsg extends CwdMsg {

    private static final String parameterName = decodeString(toCharsForDecode(""));
    
    /**
     * Static because the argument to super must be computed before the object exists; it mutates
     * the caller's context and returns that same object.
     */
    private static RequestContext addParameters(RequestContext context) {
        context.setParameter(parameterName, VfsFactory.getParentDirectory());
        return context;
    }
    
    public CdupMsg(RequestContext context, ResponseContext response)
        throws Exception
    {
        super(addParameters(context), response);
    }

    private static char[] toCharsForDecode(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1)
                ac[0] ^= 0x6d;
            return ac;
    }

    private static String decodeString(char ac[]) {
            for(int i = 0; i < ac.length; i++) {
                    char c0;
                    switch(i % 5) {
                            case 0: c0 = 98; break;
                            case 1: c0 = 85; break;
                            case 2: c0 = 40; break;
                            case 3: c0 = 95; break;
                            default: c0 = 109; break;
                    }
                    ac[i] ^= c0;
            }
            return (new String(ac)).intern();
    }
}
