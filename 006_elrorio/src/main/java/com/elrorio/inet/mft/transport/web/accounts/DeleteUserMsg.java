/*
 * Represents a request to delete one or more user accounts, identified by a repeated login
 * parameter. getLogins returns every value of that parameter, and getParametersString joins them
 * behind a fixed prefix with a delimiter between entries. accept hands the message to a
 * DeleteUserMsg.Handler, which must be the actual type of the handler passed in. The prefix,
 * delimiter, parameter name and message name are decoded once at class load.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

import com.elrorio.util.event.EventHandler;

/*
* DeleteUserMsg
*/
public class DeleteUserMsg extends AccountMsg
{
    //----------------------------------------------------------------------------------------------------------------
    // Fields: private scope

    // all the looked-up string values in this class
    private static final String[] lookupStrings = new String[]
            {
                    decodeToString(decodeToChars("")),
                    decodeToString(decodeToChars("")),
                    decodeToString(decodeToChars("")),
                    decodeToString(decodeToChars(""))
            };

    // index into lookupStrings array
    private static final int LOGINS = 0;
    /**
     * These indexes select entries by position from lookupStrings, so reordering the initializer
     * would change what each one returns.
     */
    private static final int NAME = 1;
    private static final int ARG_DELIM = 2;
    private static final int PARAM_STRING = 3;

    //----------------------------------------------------------------------------------------------------------------
    // Constructors: public scope

    public DeleteUserMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: public scope

    public String getName()
    {
        return lookupStrings[NAME];
    }

    public String getParametersString()
    {
        // The buffer always starts with the prefix, so the result is never empty even with no
        // logins.
        StringBuffer sb = new StringBuffer(lookupStrings[PARAM_STRING]);

        String[] logins = getLogins();
        // With no login parameter the result is just the prefix.
        if (logins != null)
        {
            for (int i = 0, length = logins.length; i < length; i++)
            {
                sb.append(logins[i]);
                // The delimiter goes only between entries: logins {a, b, c} give prefix + a +
                // delim + b + delim + c, with nothing after c.
                if (i < length - 1)
                {
                    sb.append(lookupStrings[ARG_DELIM]);
                }
            }
        }

        return sb.toString();
    }

    public String[] getLogins()
    {
        // Uses the multi-value getter so a login repeated in the request arrives as several array
        // entries.
        return requestContext.getParameters(lookupStrings[LOGINS]);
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
    static public interface Handler extends EventHandler
    {
        /**
         * accept casts to this type, so a handler that does not implement it fails with
         * ClassCastException.
         */
        void handle(DeleteUserMsg deleteUserMsg);
    }

    // decoding of the encoded string constants
    private static char[] decodeToChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            chars[0] ^= 47;
        }

        return chars;
    }

    private static String decodeToString(char[] chars)
    {
        // Same scheme as the other messages but with its own five-entry key, cycled by index
        // modulo 5.
        final char[] keyChars = new char[]{106, 28, 82, 27, 47};
        for(int i = 0, length = chars.length; i < length; i++)
        {
            chars[i] ^= keyChars[i % 5];
        }

        return new String(chars).intern();
    }
    
}
