package com.elrorio.inet.reply;

import com.elrorio.inet.MessageIO;
import com.elrorio.inet.UnrecognizedCommandEvent;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import com.elrorio.inet.UnsupportedCommandEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class ProtocolCodec extends Object {
    
    // Constants
    private static final int INITIAL_BUFFER_SIZE = 20;
    
    private static final int MAX_LINE_LENGTH = 300;
    
    private static final int MAX_REPLY_LENGTH = 65536;
    
    private static final byte[] EMPTY_PREFIX = new byte[] {};
    
    private static final int CODE_LENGTH = 3;
    
    private static final int TEXT_OFFSET = CODE_LENGTH + 1;
    
    private static final char CONTINUATION_MARK = '-';

    // Instance members
    /**
     * Internal buffer for outbound messages.
     */
    private final Buffer outBuffer = new Buffer(INITIAL_BUFFER_SIZE);
    
    /**
     * Internal stream for outbound messages.
     */
    private final BufferOutputStream outStream = new BufferOutputStream(outBuffer);
    
    /**
     * Internal buffer for inbound messages.
     */
    private final Buffer inBuffer = new Buffer(INITIAL_BUFFER_SIZE);
    
    /**
     * Internal stream for inbound messages.
     */
    private final BufferInputStream inStream = new BufferInputStream(inBuffer);
    
    /**
     * Registered event handlers, by command class.
     */
    private final Map handlersByType = new HashMap();
    
    /**
     * Registered event handlers.  This list contains the handlers in the 
     * order in which they were registered. 
     */
    private final List handlers = new ArrayList();

    /**
     * Creates a new <code>ProtocolCodec</code> instance.
     */
    public ProtocolCodec() {
        super();
    }

    /**
     * Registers a command event handler.  Command event handlers are called in
     * the order in which they are registered when an attempt to decode a command
     * from an input stream is made.
     *  
     * @param handler The command event handler to register.
     */
    public void register(final Codec2 handler) {
        this.handlersByType.put(handler.getType(), handler);
        this.handlers.add(handler);
    }

    /**
     * Unregisters a command event handler.  Command event handlers are called in
     * the order in which they are registered when an attempt to decode a command
     * from an input stream is made.  
     * 
     * @param handler The command event handler to unregister.
     */
    public void unregister(final Codec2 handler) {
        this.handlersByType.remove(handler.getType());
        this.handlers.remove(handler);
    }
    
    /**
     * Returns the currently-registered command event handlers.  The handlers 
     * are returned in the order in which `register' was invoked.  Changes
     * made to the list of event handlers do not affect the codec and vice-
     * versa.
     * 
     * @return An array containing the currently-registered event handlers.
     */
    public Codec2[] getHandlers() {
        return (Codec2[]) this.handlers.toArray(new Codec2[this.handlers.size()]);
    }
    
    /**
     * Serializes a command <TT>c</TT> to the output stream associated with
     * the command.
     * 
     * @param c The command to serialize. 
     * @throws IOException If an I/O error occurs.
     */
    public void send(final Command c) throws IOException {
        synchronized (this.outBuffer) {
            
            // Reset the outbound buffer
            this.outBuffer.reset();
            this.outStream.reset();
            
            // Write the message
            final Session s = c.getSession();
            final Codec2 h = (Codec2) this.handlersByType.get(c.getClass());
            if (h == null) {
                throw new IOException(texts[4]);
            } else {
                h.write(c, this.outStream);
                this.outStream.write(Protocol.lineSeparator);
            }
        
            // Send the message to the output stream
            final OutputStream os = s.getConnection().getOutputStream();
            os.write(this.outBuffer.getBuffer(), 0, this.outBuffer.getLength());
            os.flush();
        }
    }
    
    public Command receive(final Session s) throws IOException {
        synchronized (this.inBuffer) {
            
            // Reset the inbound buffer
            this.inBuffer.reset();
            this.inStream.reset();
            
            // Read from the stream
            final InputStream in = s.getConnection().getInputStream();
            if (IOTools.readSequence(in, this.inBuffer, Protocol.lineSeparator, false, EMPTY_PREFIX.length) == -1) {
                throw new EOFException();
            }
            
            if (this.inBuffer.startsWith(EMPTY_PREFIX)) {
                this.inBuffer.reset();
            }

            // Read the line 
            final int count = IOTools.readSequence(in, this.inBuffer, Protocol.lineSeparator, false, MAX_LINE_LENGTH);
            if (count == -1) {
                throw new EOFException();
            }

            // Find a handler to decode the command
            for (int i = 0, l = this.handlers.size(); i < l; i++) {
                final Codec2 h = (Codec2) this.handlers.get(i);
                try {
                    final Command c = h.read(s, this.inStream);
                    this.inStream.reset();
                    if (c != null) {
                        return c;
                    }
                } catch (Throwable t) {
                    // Decoding failed, return the raw line as a command
                    this.inStream.reset();
                    return new UnsupportedCommandEvent(s, MessageIO.readToken(this.inStream, true, texts[0]));
                }
            }

            // No handler responded with a (non-null) command object.
            return new UnrecognizedCommandEvent(s, MessageIO.readToken(this.inStream, true, texts[0]));

        }
    }
    
    /**
     * Serializes a reply <TT>reply</TT> to the output stream associated with
     * the reply.
     * 
     * @param reply The reply to serialize. 
     * @throws IOException If an I/O error occurs.
     */
    public void sendReply(final Reply reply) throws IOException {
        synchronized (this.outBuffer) {
            
            // Reset the outbound buffer
            this.outBuffer.reset();
            this.outStream.reset();

            // Write the message
            this.outStream.write(StringTools.encode(Integer.toString(reply.getCode()), texts[3]));
            if (reply.getParameters().length() != 0) {
                final List tokens = tokenize(reply.getParameters());
                if (tokens.size() == 1) {
                    this.outStream.write(Protocol.SPACE_BYTE);
                    this.outStream.write(StringTools.encode(tokens.get(0).toString(), texts[0]));
                } else {
                    this.outStream.write((byte) CONTINUATION_MARK);
                    this.outStream.write(StringTools.encode(tokens.get(0).toString(), texts[0]));
                    this.outStream.write(Protocol.lineSeparator);
                    for (int i = 1, l = tokens.size() - 1; i < l; i++) {
                        this.outStream.write(Protocol.SPACE_BYTE);
                        this.outStream.write(StringTools.encode(tokens.get(i).toString(), texts[0]));
                        this.outStream.write(Protocol.lineSeparator);
                    }
                    this.outStream.write(StringTools.encode(Integer.toString(reply.getCode()), texts[3]));
                    this.outStream.write(Protocol.SPACE_BYTE);
                    this.outStream.write(StringTools.encode(tokens.get(tokens.size() - 1).toString(), texts[0]));
                }
            }
            this.outStream.write(Protocol.lineSeparator);
        
            // Send the message to the output stream
            final Session s = reply.getSession();
            final OutputStream os = s.getConnection().getOutputStream();
            os.write(this.outBuffer.getBuffer(), 0, this.outBuffer.getLength());
            os.flush();

        }
    }
    
    public Reply receiveReply(final Session s) throws IOException {
        synchronized (this.inBuffer) {
            
            // Reset the inbound buffer
            this.inBuffer.reset();
            
            // Read from the stream
            final InputStream in = s.getConnection().getInputStream();
            final int count = IOTools.readSequence(in, this.inBuffer, Protocol.lineSeparator, false, MAX_REPLY_LENGTH);
            if (count == -1) {
                throw new EOFException();
            } else if (this.inBuffer.getLength() < CODE_LENGTH) {
                throw new IOException(texts[1]);
            }
            
            // Read the reply code
            final int code = readCode();

            // No more content
            if (this.inBuffer.getLength() == 0) {
                return new Reply(s, code, "");

            // Single line reply
            } else if (this.inBuffer.get(0) == Protocol.SPACE_BYTE) {
                // remove SPACE separator
                this.inBuffer.delete(0, 1);
                if (this.inBuffer.getLength() > 1) {
                    final String parameters = StringTools.decode(this.inBuffer.toByteArray(), texts[0]);
                    return new Reply(s, code, parameters);                
                } else {
                    return new Reply(s, code, "");                
                }
            
            // Multi-line reply
            } else if (this.inBuffer.get(0) == (byte) CONTINUATION_MARK) {
                this.inBuffer.delete(0, 1);
                final String parameters = readContinuation(code, in);
                return new Reply(s, code, parameters);                
            
            // Does not meet either requirement, error in the stream
            } else {
                throw new IOException(texts[1]);
            }

        }
    }
    
    /**
     * Returns the tokenization of a string.
     * 
     * @param string The string to tokenize.
     * @return The string tokenization.
     */
    private List tokenize(final String string) {
        final List tokens = new ArrayList();
        for (final StringTokenizer st = new StringTokenizer(string, texts[2]); st.hasMoreTokens();) {
            tokens.add(st.nextToken());
        }
        return tokens;
    }
    
    private int readCode() throws IOException {
        final String code = new String(this.inBuffer.getBuffer(), 0, CODE_LENGTH, texts[3]);
        this.inBuffer.delete(0, CODE_LENGTH);
        try {
            return Integer.parseInt(code);
        } catch (final NumberFormatException ex) {
            throw new IOException(texts[1]);
        }
    }
    
    /*
     * Reads the remaining lines of a multi-line reply, up to the line that
     * starts with the reply code followed by a space.
     */
    private String readContinuation(final int code, final InputStream in) throws IOException {
        final StringBuffer sb = new StringBuffer();
        final String prefix = code + Protocol.SPACE;
        int count = 0;
        String line;
        do {
            line = new String(this.inBuffer.toByteArray(), texts[0]);
            if (line.startsWith(prefix)) {
                break;
            }
            sb.append(line.trim());
            sb.append(texts[2]);
            if (sb.length() > MAX_REPLY_LENGTH) {
                throw new IOException(texts[1]);
            }
            this.inBuffer.reset();
        } while ((count = IOTools.readSequence(in, this.inBuffer, Protocol.lineSeparator, false, MAX_REPLY_LENGTH)) != -1);
        if (count == -1) {
            throw new EOFException();
        }
        
        // Last line: text after the code and the space
        sb.append(line.substring(TEXT_OFFSET));
        return sb.toString();
        
    }
    
    private static char[] toChars(final String text) {
        final char[] x = text.toCharArray();
        if (x.length == 1) {
            x[0] ^= 63;
        }
        return x;
    }
    
    private static String decode(final char[] x) {
        for (int i = 0, l = x.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x[i] ^= 69;
                    break;
                case 1:
                    x[i] ^= 57;
                    break;
                case 2:
                    x[i] ^= 55;
                    break;
                case 3:
                    x[i] ^= 43;
                    break;
                default:
                    x[i] ^= 63;
                    break;
            }
        }
        return new String(x).intern();
    }

    private static final String[] texts = new String[] {decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars(""))};
    
}
