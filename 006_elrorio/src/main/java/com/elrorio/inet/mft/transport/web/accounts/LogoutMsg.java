/*
 * Carries a logout request to its handler; the LogoutHandler in this package implements the nested
 * interface and does the work. It takes no request parameters, so its parameter string is empty
 * and only the decoded name identifies it. accept casts the handler it is given to
 * LogoutMsg.Handler and passes itself, so that handler must be the one registered for this
 * message.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

import com.elrorio.util.event.EventHandler;

/*
* LogoutMsg
*/
public class LogoutMsg extends AccountMsg
{
    //----------------------------------------------------------------------------------------------------------------
    // Constants: private scope

    // all the looked-up string values in this class
    private static final String name = decodeToString(decodeToChars(""));

    //----------------------------------------------------------------------------------------------------------------
    // Constructors: public scope

    public LogoutMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: public scope

    public String getName()
    {
        // Decoded once at class load and shared by every instance.
        return name;
    }

    public String getParametersString()
    {
        // A logout takes no arguments, so callers that log or rebuild parameter strings get
        // nothing extra here.
        return "";
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: AccountMsg

    protected void accept(EventHandler eventHandler)
    {
        ((Handler)eventHandler).handle(this);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Inner classes: public scope (internal)

    /**
     * Handler event handler
     */
    public static interface Handler extends EventHandler
    {
        /**
         * LogoutHandler implements this, so it receives the message through accept.
         */
        void handle(LogoutMsg logoutMsg);
    }

    // decoding of the encoded string constants
    private static char[] decodeToChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // A one-character input gets this extra XOR before the keyed pass in decodeToString.
            chars[0] ^= 2;
        }

        return chars;
    }

    private static String decodeToString(char[] chars)
    {
        final char[] keyChars = new char[]{56, 92, 12, 72, 2};
        for(int i = 0, length = chars.length; i < length; i++)
        {
            // The key index wraps every five characters, and the array is changed in place before
            // being turned into an interned String.
            chars[i] ^= keyChars[i % 5];
        }

        return new String(chars).intern();
    }

}
