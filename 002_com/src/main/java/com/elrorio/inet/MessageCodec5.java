/*
 * Converts commands to and from a stream as a payload, a boolean flag and a body, where a
 * registered MessageHandler writes or reads the body. One map holds each handler under its own
 * key, which read and write match against the payload text. The same map also holds each handler
 * under every class it handles, and getSupportedClasses reports those classes. A read whose
 * payload matches no handler falls back to a raw data block.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes and decodes messages by delegating to registered message handlers.
 */
public final class MessageCodec5 implements Codec {

    /**
     * Raw map whose keys mix handler keys and Class objects; registering again under the same key
     * or class replaces the earlier handler.
     */
    private final Map handlers = new HashMap();

    /**
     * Built once at class load: index 0 is the message of the missing-handler exception in write,
     * index 1 is passed to StringTools.decode in read.
     */
    private static final String[] strings = {
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
    };

    /**
     * Constructor.
     */
    
    public MessageCodec5()
    {

    }

    /**
     * Constructor.
     */
    
    public MessageCodec5(MessageHandler[] handlers)
    {
        this();
        // A null array throws NullPointerException here.
        for (int i = 0; i < handlers.length; i++)
        {
            register(handlers[i]);
        }
    }

    /**
     * Adds new message handler.
     */
    
    public void register(MessageHandler handler)
    {
        handlers.put(handler.getKey(), handler);
        Class[] classes = handler.getHandledClasses();
        for (int i = 0; i < classes.length; i++)
        {
            handlers.put(classes[i], handler);
        }
    }

    /**
     * Removes message handler.
     */
    
    public void unregister(MessageHandler handler)
    {
        // Removes the entries under this handler's key and classes, whichever handler those
        // entries currently point to.
        handlers.remove(handler.getKey());
        Class[] classes = handler.getHandledClasses();
        for (int i = 0; i < classes.length; i++)
        {
            handlers.remove(classes[i]);
        }
    }

    /**
     * Returns port ID codec is supposed to work with.
     *
     * @return port ID.
     */
    
    public int getPort()
    {
        return 80;
    }

    /**
     * Returns commands handled by this codec.
     *
     * @return supported commands.
     */
    
    public Class[] getSupportedClasses()
    {
        // The map also holds handler keys, so only Class keys are kept.
        Collection collection = handlers.keySet();
        List list = new ArrayList();
        for (Object o : collection) {
            if (o instanceof Class) {
                list.add(o);
            }
        }
        return (Class[]) list.toArray(new Class[list.size()]);
    }

    /**
     * Encodes and writes command.
     *
     * @param command command.
     * @param output  output stream.
     * @throws IOException on I/O error.
     */
    
    public void write(Command command, OutputStream output) throws IOException
    {
        // A command that is not an EncodedRequest fails here with ClassCastException.
        EncodedRequest request = (EncodedRequest) command;
        // Payload and flag are written before the handler lookup, in the order read consumes them,
        // so they are already on the stream if no handler matches.
        BytesCodec2.writeBytes(request.getPayload(), output);
        BooleanWrapper.writeFlag(request.isFlag(), output);
        MessageHandler handler = (MessageHandler) handlers.get(request.getPayloadText());
        if (handler == null) {
            throw new IOException(strings[0]);
        }
        handler.write(command, output);
    }

    /**
     * Reads and decodes command.
     *
     * @param session session.
     * @param input   input stream.
     * @return a decoded command.
     * @throws IOException on I/O error.
     */
    
    public Command read(Session session, InputStream input) throws IOException
    {
        byte[] payload = BytesCodec2.readBytes(input);
        boolean flag = BooleanWrapper.readFlag(input);
        // The handler is found by the payload decoded to text, the same key write looks up through
        // getPayloadText.
        MessageHandler handler = (MessageHandler) handlers.get(StringTools.decode(payload, strings[1]));
        if (handler != null)
        {
            return handler.read(session, payload, flag, input);
        }
        else
        {
            // Without a handler, the body is as many bytes as input.available() reports at this
            // moment, wrapped with the payload and flag in a DataBlockCommand.
            byte[] data = new byte[input.available()];
            IOTools.read(data, input);
            return new DataBlockCommand(session, payload, flag, data);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-char input gets an extra XOR with '\033' before the positional key below.
            chars[0] ^= '\033';
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The key depends on i % 5; for example, index 7 gives 7 % 5 = 2, so that char is
            // XORed with 26.
            chars[i] ^= switch (i % 5) {
                case 0:
                    yield 'Q';
                case 1:
                    yield 'I';
                case 2:
                    yield 26;
                case 3:
                    yield 'L';

                default:
                    yield 27;
            };
        }
        // Interned so that equal results share one String instance.
        return new String(chars).intern();
    }
}
