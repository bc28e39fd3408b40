/*
 * Judges replies to requests by one error-message class, which is loaded by name on first use and
 * cached in errorClass. isSuccess accepts a reply only when its exact class is that class and its
 * code is 0. matchReply turns a reply of that class into an ErrorBase through ErrorMapper, using
 * the reply's message text. Any other reply is wrapped together with its request in a MessagePair.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ErrorBase;
import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.Message;
import com.elrorio.inet.session.MessagePair;

public class ErrorReplyMatcher extends StatusReply
{
    protected boolean isSuccess(
        final Message reply)
    {
        // The classes are compared with equals, so a subclass of the error class does not match.
        // The cast to LocalizedTextMessage runs only after that check passes, because && stops at
        // the first false operand.
        return reply.getClass().equals(errorClass == null ?
	        (errorClass =
	        loadClass87(className)) : errorClass) &&
            ((LocalizedTextMessage)reply).getCode() == 0;
    }

    protected ErrorBase matchReply(
        final Message request,
        final Message reply)
    {
        ErrorBase errorBase;

        if (reply.getClass().equals(errorClass == null ?
	        (errorClass =
	        loadClass87(className)) : errorClass))
        {
            final LocalizedTextMessage m =
                (LocalizedTextMessage)reply;

            // The reply is passed both as itself and through its message text; ErrorMapper builds
            // the ErrorBase from the two.
            errorBase = ErrorMapper.fromResponse(
                m, m.getMessage());
        }
        else
        {
            // A reply of any other class keeps its request with it, so both can be inspected
            // later.
            errorBase = new MessagePair(
                request, reply);
        }

        return errorBase;
    }
    
    static Class errorClass;
    
    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class loadClass87(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe){
            NoClassDefFoundError ncdf = new NoClassDefFoundError();
            ncdf.initCause (cnfe);
            throw ncdf;
        }
    }

    /**
     * Resolved once at class initialisation and used only as the name of the class to load.
     */
    private static final String className =
        decode(toXorChars(""));
    
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 119;
        }
        return data;
    }
    
    private static String decode(char[] data) {
        for (int i = 0, c = data.length; i < c; i++) {
            data[i] = (char)(data[i] ^ (char)(
                (i % 5 == 0) ? 64 : (
                (i % 5 == 1) ? 4 : (
                (i % 5 == 2) ? 17 : (
                (i % 5 == 3) ? 92 : 119)))));
    
        }
        return new String(data).intern();
    }
}
