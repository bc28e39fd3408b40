package com.elrorio.inet.client;

import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.id.IdGenerator;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes messages into a stream. To do so it extracts the message body byte array
 * and prefixes it with a four-byte Big Endian integer indicating the body length.
 * Then the prefixed array is written to the stream.
 *
 * @see Message
 * @see MessageReader
 */
public final class MessageWriter {

    private final OutputStream output;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final IdGenerator encoder = new IdGenerator();
    private volatile boolean closed = false;

    private static final String closedMessage = decodeString(decodeChars(""));

    /**
     * Constructs a MessageWriter.
     *
     * @param output
     *            output stream
     * @throws IllegalArgumentException
     *             if <code>output</code> is <code>null</code>
     */
    public MessageWriter(OutputStream output){
        Assert.notNull(output);
        this.output = output;
    }

    /**
     * Closes this MessageWriter.
     * Has no effect if already closed.
     */
    public synchronized void close(){
        if(isClosed())
            return;
        closed = true;
        try {
            output.close();
        } catch(IOException e) {
        }
    }

    /**
     * Indicates whether this MessageWriter is closed.
     *
     * @return <code>true</code> if this MessageWriter is closed
     */
    public synchronized boolean isClosed(){
        return closed;
    }

    private void checkOpen(){
        if(isClosed())
            throw new IllegalStateException(closedMessage);
    }

    /**
     * Writes a message into the stream. Messages are encoded one by one in sequence.
     *
     * @param message
     *            message to write
     * @throws ProtocolException
     *             if a protocol exception occurs while
     *             writing a message, including an IO exception
     * @throws IllegalStateException
     *             if MessageWriter is closed
     */
    public synchronized void writeMessage(Message message)
        throws ProtocolException
    {
        checkOpen();

        message.setId(encoder.nextId());
        try {
            int pos = 0;
            UnsignedInt.writeInt(pos,buffer);
            message.writeTo(buffer);
            byte b[] = buffer.toByteArray();
            int len = b.length - 4;
            b[0] = (byte)((len>>24) & 0xff);
            b[1] = (byte)((len>>16) & 0xff);
            b[2] = (byte)((len>>8) & 0xff);
            b[3] = (byte)((len) & 0xff);
            output.write(b);
            output.flush();
        } catch(IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            buffer.reset();
        }
    }
    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0x70;
        return c;
    }
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^107);break;
                case 1: c[i]=(char)(c[i]^28);break;
                case 2: c[i]=(char)(c[i]^38);break;
                case 3: c[i]=(char)(c[i]^95);break;
                default: c[i]=(char)(c[i]^112);break;
            }
        }
        return (new String(c)).intern();
    }
}
