/*
 * Resolves a stored path value to a name in one request/response exchange with a SessionClient.
 * resolve checks that a value was set and clears the previous result. It then sends the message
 * from createLookup and either stores the first returned name or throws the exception built by
 * createError. The three protected steps are hooks a subclass can override. The expected response
 * and error classes are loaded by name on first use and cached in static fields.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ErrorFactory;
import com.elrorio.inet.client.Message;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.SessionClient;
import com.elrorio.inet.client.SourceTargetException;
import com.elrorio.util.Assert;

public class NameResolver
    implements Resolver
{

    /**
     * Stays null until setValue is called, and hasValue tests exactly that.
     */
    protected String value;
    /**
     * Reset to null at the start of every resolve, so after a failed call it is null rather than
     * the earlier result.
     */
    protected String resolvedName;
    static Class responseClass;
    static Class errorClass;
    private static final String strings[] = {
        bs(bs("")), bs(bs("")), bs(bs(""))
    };

    public NameResolver()
    {
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String s)
    {
        Assert.isValidString(s);
        value = s;
    }

    public String getResolvedName()
    {
        return resolvedName;
    }

    public boolean hasValue()
    {
        return value != null;
    }

    public void resolve(SessionClient sessionclient)
        throws ProtocolException
    {
        // Throws with the first decoded message if setValue was never called.
        Assert.isValidState(hasValue(), strings[0]);
        resolvedName = null;
        Message request = createLookup();
        Message response = sessionclient.exchange(request);
        if(!isValidResponse(response))
        {
            throw createError(request, response);
        } else
        {
            storeResult(response);
            return;
        }
    }

    protected Message createLookup()
    {
        return new PathMessage(value);
    }

    protected boolean isValidResponse(Message message)
    {
        // Requires an exact class match, so a subclass of the response class is rejected. The
        // reply must also hold at least one name, which means storeResult never sees an empty
        // array.
        return message.getClass().equals(responseClass != null ? responseClass : (responseClass = loadClass(strings[2]))) && ((NameListMessage)message).getNames().length > 0;
    }

    protected void storeResult(Message message)
    {
        // Only the first entry is used; any further names are dropped.
        resolvedName = ((NameListMessage)message).getNames()[0].getName();
    }

    protected ProtocolException createError(Message request, Message response)
    {
        // A reply of the error class is converted to an exception that carries the server status
        // and the path. Any other unexpected reply becomes a SourceTargetException holding both
        // request and response.
        if(response.getClass().equals(errorClass != null ? errorClass : (errorClass = loadClass(strings[1]))))
        {
            return ErrorFactory.fromResponse((StatusResponse)response, value);
        } else
        {
            return new SourceTargetException(request, response);
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError and keeps the cause, so a missing class
     * surfaces as an unchecked Error.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x76);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String bs(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 0x7e;
                break;
            case 1:
                key = 0x32;
                break;
            case 2:
                key = 0x21;
                break;
            case 3:
                key = 0x24;
                break;
            default:
                key = 0x76;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
