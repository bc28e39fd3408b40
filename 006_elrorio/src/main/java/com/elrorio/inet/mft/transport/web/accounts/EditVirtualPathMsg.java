/*
 * Edits an existing virtual path, using every parameter accessor inherited from AddVirtualPathMsg
 * unchanged. Only the message name and the handler type differ, so the same form fields work for
 * add and edit. accept overrides the parent's dispatch and casts to EditVirtualPathMsg.Handler,
 * which means a handler registered only for adding would fail the cast here. The name is decoded
 * once at class load.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

import com.elrorio.util.event.EventHandler;

public class EditVirtualPathMsg extends AddVirtualPathMsg
{
    //----------------------------------------------------------------------------------------------------------------
    // Constants: private scope

    // all the looked-up string values in this class
    private static final String name = decodeToString(decodeToChars(""));
    
    //----------------------------------------------------------------------------------------------------------------
    // Constructors: public scope

    public EditVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: public scope

    public String getName()
    {
        // The parent's lookupStrings is private, so this override returns its own decoded name.
        return name;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: AccountMsg

    protected void accept(EventHandler eventHandler)
    {
        ((Handler)eventHandler).handle(this);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Inner classes: static (internal)

    /**
     * Handler event handler
     */
    public static interface Handler
    {
        /**
         * Like the parent's handler this does not extend EventHandler; the object given to accept
         * must implement both.
         */
        void handle(EditVirtualPathMsg editVirtualPathMsg);
    }

    // decoding of the encoded string constants
    private static char[] decodeToChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only one-character inputs get this extra XOR before the keyed loop.
            chars[0] ^= 98;
        }

        return chars;
    }

    private static String decodeToString(char[] chars)
    {
        final char[] keyChars = new char[]{120, 61, 43, 11, 98};
        for(int i = 0, length = chars.length; i < length; i++)
        {
            // Each character is XORed with the key entry at its index modulo 5.
            chars[i] ^= keyChars[i % 5];
        }

        return new String(chars).intern();
    }
    
}
