package com.elrorio.inet.client;

import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the {@link Message} objects from the InputStream provided.
 * Reads a message from the stream, decodes it and returns a new
 * instance of a Message or a subclass.
 *
 * @see Message
 * @see BytesCodec2
 * @see MessageWriter
 */
public final class MessageReader {

    private final InputStream input;
    private final Map registry = Collections.synchronizedMap(new HashMap());
    private volatile boolean closed = false;

    static Class primaryClass;
    static Class secondaryClass;

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Creates a MessageReader.
     *
     * @param input
     *            input stream
     * @throws IllegalArgumentException
     *             if <code>input</code> is <code>null</code>
     */
    public MessageReader(InputStream input){
        Assert.notNull(input);
        this.input = input;
        register(1,primaryClass == null ? (primaryClass = loadClass(strings[1])) : primaryClass);
        register(2,secondaryClass == null ? (secondaryClass = loadClass(strings[0])) : secondaryClass);
    }

    /**
     * Creates a MessageReader.
     *
     * @param input
     *            input stream
     * @param registry
     *            a map of UnsignedByte message types to Message classes
     * @throws IllegalArgumentException
     *             if <code>input</code> or <code>registry</code> is <code>null</code>
     */
    public MessageReader(InputStream input,Map registry){
        this(input);
        Assert.notNull(registry);
        this.registry.putAll(registry);
    }

    /**
     * Wires a Class to be called for message constructions upon a said message type.
     * Message class objects must be known to this MessageReader as it will
     * create reflected objects from the data supplied to it.
     *
     * @param type
     *            message type associated with Class c
     * @param c
     *            Class to be called for message constructions upon a said message type
     * @throws IllegalArgumentException
     *             if <code>c</code> is <code>null</code>
     * @throws IllegalStateException
     *             if MessageReader is closed
     */
    public void register(int type, Class c){
        Assert.notNull(c);
        checkOpen();
        registry.put(new UnsignedByte(type), c);
    }

    /**
     * Unregisters the type associated with a message class.
     *
     * @param type
     *            message type
     * @throws IllegalStateException
     *             if MessageReader is closed
     */
    public void unregister(int type){
        checkOpen();
        registry.remove(new UnsignedByte(type));
    }

    /**
     * Indicates whether the given message type is registered.
     *
     * @param type
     *            message type
     * @return <code>true</code> if the given message type is registered
     * @throws IllegalStateException
     *             if MessageReader is closed
     */
    public boolean isRegistered(int type){
        checkOpen();
        return registry.containsKey(new UnsignedByte(type));
    }

    /**
     * Closes this MessageReader. Does nothing if already closed.
     */
    public void close(){
        if(isClosed())
            return;
        closed = true;
        try {
            input.close();
        } catch(IOException e) {
        }
    }

    /**
     * Indicates whether this MessageReader is closed.
     *
     * @return <code>true</code> if this MessageReader is closed
     */
    public boolean isClosed(){
        return closed;
    }

    private void checkOpen(){
        if(isClosed())
            throw new IllegalStateException(strings[2]);
    }

    /**
     * Reads a message.
     * Messages are read one by one in sequence.
     *
     * @return the message
     *
     * @throws ProtocolException
     *             if a protocol exception occurs while reading a message,
     *             including an IO exception
     * @throws IllegalStateException
     *             if MessageReader is closed
     */
    public synchronized Message readMessage() throws ProtocolException {
        checkOpen();

        try {
            byte b[] = BytesCodec2.readBytes(input);
            ByteArrayInputStream message = new ByteArrayInputStream(b);
            UnsignedByte type = UnsignedByte.readFrom(message);
            Message m = Message.create(message,(Class)registry.get(type));

            return m;
        } catch(Exception e) {
            Exception cause;
            if(e instanceof ProtocolException)
                cause = ((ProtocolException)e).getException();
            else
                cause = e;
            throw new ProtocolException(e.getMessage(), cause);
        }
    }
    static Class loadClass(String s){
        Class c;
        try {
            c = Class.forName(s);
        } catch(ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)((NoClassDefFoundError)(new NoClassDefFoundError()))
                                        .initCause(cnfe);
        }
        return c;
    }
    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0x25;
        return c;
    }
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^38);break;
                case 1: c[i]=(char)(c[i]^79);break;
                case 2: c[i]=(char)(c[i]^116);break;
                case 3: c[i]=(char)(c[i]^71);break;
                default: c[i]=(char)(c[i]^37);break;
            }
        }
        return (new String(c)).intern();
    }
}
