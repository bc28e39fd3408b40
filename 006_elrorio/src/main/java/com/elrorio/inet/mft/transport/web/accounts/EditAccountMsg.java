/*
 * Describes a request to edit an account's basic details. Its parameter string is built from
 * login, username and email, which are obtained through accessors not defined in this class and so
 * come from AccountMsg or an ancestor. A fixed prefix comes first and a separator comes before
 * each later value. accept passes the message to an EditAccountMsg.Handler, and the message name
 * and separators are decoded once at class load.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

import com.elrorio.util.event.EventHandler;

public class EditAccountMsg extends AccountMsg
{
    //----------------------------------------------------------------------------------------------------------------
    // Constants: private scope

    // all the looked-up string values in this class
    private static final String[] lookupStrings = new String[]
            {
                    decodeToString(decodeToChars("")),
                    decodeToString(decodeToChars("")),
                    decodeToString(decodeToChars("")),
                    decodeToString(decodeToChars(""))
            };

    // index into lookupStrings array
    private static final int NAME = 0;
    private static final int ARG_DELIM = 1;
    /**
     * PARAMETERSTRING is the leading prefix and PARAM_EMAIL the separator placed before the email;
     * ARG_DELIM separates login from username.
     */
    private static final int PARAMETERSTRING = 2;
    private static final int PARAM_EMAIL = 3;

    //----------------------------------------------------------------------------------------------------------------
    // Constructors: public scope

    public EditAccountMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception
    {
        // The constructor declares Exception, so every caller must handle or rethrow it even
        // though only the superclass constructor runs here.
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
        // Order is prefix, login, delimiter, username, email separator, email; StringBuffer.append
        // writes a null String as "null", so a missing value shows up as that text.
        return new StringBuffer()
                .append(lookupStrings[PARAMETERSTRING])
                .append(getLogin())
                .append(lookupStrings[ARG_DELIM])
                .append(getUsername())
                .append(lookupStrings[PARAM_EMAIL])
                .append(getEmail())
                .toString();
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: AccountMsg

    protected void accept(EventHandler eventHandler)
    {
        ((Handler)eventHandler).handle(this);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Inner classes: public scope (internal)

    public interface Handler extends EventHandler
    {
        /**
         * accept casts the incoming EventHandler to this type, so it must be the handler's real
         * type.
         */
        void handle(EditAccountMsg editSettingsMsg);
    }

    // decoding of the encoded string constants
    private static char[] decodeToChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            chars[0] ^= 67;
        }

        return chars;
    }

    private static String decodeToString(char[] chars)
    {
        // Each character is XORed in place with the key entry at its index modulo 5, then the
        // string is interned.
        final char[] keyChars = new char[]{66, 127, 54, 100, 67};
        for(int i = 0, length = chars.length; i < length; i++)
        {
            chars[i] ^= keyChars[i % 5];
        }

        return new String(chars).intern();
    }

}
