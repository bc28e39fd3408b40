/*
 * Binds itself to a session and answers ParameterizedCommand2 events. handle with a RequestEvent
 * binds this object under a class loaded by name on first use, and registers MessageCodecA and
 * LongIntMessageCodec on the session. handle with a ParameterizedCommand2 replies with a
 * SizedCommand that carries the event's request id and the value 8. It then marks the event
 * handled.
 */
package com.elrorio.inet;

public class SessionBindHandler extends AccountBinding implements CommandHandler4, ConnectionHandler2 {
    private static final ProtocolCodecType[] handlers =
    {
        new MessageCodecA(),
        new LongIntMessageCodec()
    };

    public void handle(
        final RequestEvent requestEvent)
    {
        final Session binding =
            requestEvent.getSession();
        
        binding.bind(handlerClass == null ?
            (handlerClass =
            loadClass(className)) : handlerClass, this);
        
        // Registration follows binding, so the codecs are added to a session this handler is
        // already bound to.
        registerAll(binding, handlers);
    }
    
    public void handle(
        final ParameterizedCommand2 resultEvent)
    {
        // The request id of the event is passed on as the code of the reply.
        sendWithCode(
            resultEvent.getSession(),
            resultEvent.getRequestId());

        // This is reached only after sendWithCode returns, so an exception from the send leaves
        // the event unmarked.
        resultEvent.setHandled();
    }
    
    protected void sendWithCode(
        final Session binding,
        final long code)
    {
        // The code given and the fixed value 8 are what the reply carries.
        new SizedCommand(
            binding,
            code,
            8).send();
    }

    static Class handlerClass;
    
    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe){
            NoClassDefFoundError ncdf = new NoClassDefFoundError();
            ncdf.initCause (cnfe);
            throw ncdf;
        }
    }

    private static final String className =
        decode(toXorChars(""));
    
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 69;
        }
        return data;
    }
    
    private static String decode(char[] data) {
        for (int i = 0, c = data.length; i < c; i++) {
            data[i] = (char)(data[i] ^ (char)(
                (i % 5 == 0) ? 65 : (
                (i % 5 == 1) ? 112 : (
                (i % 5 == 2) ? 66 : (
                (i % 5 == 3) ? 67 : 69)))));
    
        }
        return new String(data).intern();
    }
}
