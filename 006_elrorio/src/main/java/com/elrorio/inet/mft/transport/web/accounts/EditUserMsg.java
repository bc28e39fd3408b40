/*
 * Extends the add-user message for editing an existing user and adds a list of resource paths. The
 * paths come from one request parameter split by DELIM_PATTERN, a compiled pattern that
 * AddVirtualPathMsg also uses to split its own list. Everything else comes from AddUserMsg, and
 * accept dispatches to EditUserMsg.Handler so edit handlers stay separate from add handlers.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

/**
 * EditUserMsg
 */
public class EditUserMsg extends AddUserMsg
{
    //----------------------------------------------------------------------------------------------------------------
    // Constants: public scope

    public static final String PARAM_RESOURCES = decodeToString(decodeToChars(""));

    /**
     * Compiled once at class load and shared with AddVirtualPathMsg, so changing it changes how
     * both messages split their lists.
     */
    public static final Pattern DELIM_PATTERN = Pattern.compile(decodeToString(decodeToChars("")));

    // all the looked-up string values in this class
    private static final String name = decodeToString(decodeToChars(""));

    public static final String RESOURCE_DELIM = "";

    //----------------------------------------------------------------------------------------------------------------
    // Constructors: public scope

    public EditUserMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: public scope

    public String getName()
    {
        return name;
    }

    public String[] getPaths()
    {
        String paths = requestContext.getParameter(PARAM_RESOURCES);
        // A missing parameter gives an empty array, never null, so callers can loop without a
        // check.
        return paths != null ? DELIM_PATTERN.split(paths) : new String[0];
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: AccountMsg

    protected void accept(EventHandler eventHandler)
    {
        ((Handler)eventHandler).handle(this);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Inner classes: static nested (internal)

    /**
     * Handler event handler
     */
    public static interface Handler extends EventHandler
    {
        /**
         * accept overrides the inherited dispatch, so an add-user handler that does not implement
         * this interface fails the cast here.
         */
        void handle(EditUserMsg editUserMsg);
    }

    // decoding of the encoded string constants
    private static char[] decodeToChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // A single-character input gets this extra XOR before the keyed pass.
            chars[0] ^= 49;
        }

        return chars;
    }

    private static String decodeToString(char[] chars)
    {
        final char[] keyChars = new char[]{59, 16, 62, 10, 49};
        for(int i = 0, length = chars.length; i < length; i++)
        {
            // The key index wraps every five characters via i % 5.
            chars[i] ^= keyChars[i % 5];
        }

        return new String(chars).intern();
    }

}
