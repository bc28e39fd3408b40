/*
 * Base message for account web requests. It gives typed access to the login, email, username and
 * password request parameters through the requestContext inherited from WebMsg. getDomain climbs
 * two enclosing contexts to reach the MftDomain. getParametersString joins a fixed prefix with the
 * login. The parameter names are fixed when the class loads, by this class's own xorDecode.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

import com.elrorio.inet.mft.common.MftDomain;

//**********************************************************************************************************************
// AccountMsg
//**********************************************************************************************************************

public abstract class AccountMsg extends WebMsg
{
    //------------------------------------------------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------------------------------------------------

    private static final String parametersPrefix = xorDecode(toXorChars(""));

    /**
     * Protected so that subclasses can read the same request parameters by these names.
     */
    protected static final String PARAM_USERNAME = xorDecode(toXorChars(""));
    protected static final String PARAM_PASSWORD = xorDecode(toXorChars(""));
    protected static final String PARAM_EMAIL = xorDecode(toXorChars(""));
    protected static final String PARAM_LOGIN = xorDecode(toXorChars(""));
    //------------------------------------------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------------------------------------------

    protected AccountMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------------------------------------------------------

    public String getParametersString()
    {
        // If getLogin returns null, string concatenation appends the text "null" after the prefix.
        return parametersPrefix+getLogin();
    }

    public MftDomain getDomain()
    {
        // The context two levels up is expected to be an MftDomain. Any other type throws
        // ClassCastException.
        return (MftDomain)getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getLogin()
    {
        return requestContext.getParameter(PARAM_LOGIN);
    }

    public String getEmail()
    {
        return requestContext.getParameter(PARAM_EMAIL);
    }

    public String getUsername()
    {
        return requestContext.getParameter(PARAM_USERNAME);
    }

    public String getPassword()
    {
        return requestContext.getParameter(PARAM_PASSWORD);
    }

    /**
     * Converts the string to a char array. A one-character input is XORed with a fixed value
     * before xorDecode uses it.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 87;
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        String key = "@Ui\rW";
        // XORs each char in place with the key char at index i modulo the key length, then interns
        // the result.
        for (int i = 0, length; i < (length = encoded.length); i++) {
            encoded[i] ^= key.charAt(i % key.length());
        }
        return new String(encoded).intern();
    }

    public static boolean sharedFlag;

}
//**********************************************************************************************************************
// Eof
//**********************************************************************************************************************
