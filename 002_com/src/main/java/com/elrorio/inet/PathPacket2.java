/*
 * Defines a Message that carries one path string. readFrom reads an unsigned request id, then the
 * path, and sets the id on the new message. writeTo writes the superclass header followed by the
 * path. accept passes the packet to a MessageVisitor4 and returns the message the visitor
 * produces.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathPacket2 extends Message {

    public static final int TYPE = 17;

    private final String path;

    /**
     * Reads PathPacket from a given stream
     * @param stream stream to read from
     * @return PathPacket
     * @throws IOException if i/o error occurred
     */
    public static Message readFrom(InputStream stream) throws IOException {
        // The id comes before the path in the stream, so it is read first and applied only after
        // construction.
        long id = UnsignedInt.readUIntStrict(stream);
        Message message = new PathPacket2(BytesCodec2.readString(stream));
        message.setRequestId(id);
        return message;
    }

    /**
     * Creates new PathPacket
     * @param path path for new packet
     */
    public PathPacket2(String path) {
        super(TYPE);
        // Null paths are rejected, so writeTo and toString can use path directly.
        Assert.notNull(path);        
        this.path = path;
    }

    /**
     * Returns path
     * @return path
     */
    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream stream) throws IOException {
        // The path always comes after whatever the superclass header writes.
        super.writeTo(stream);
        BytesCodec2.writeString(path, stream);
    }

    /**
     * The call passes this as PathPacket2, so the compiler picks the visitor overload for that
     * type; a null visitor is rejected first.
     */
    public Message accept(MessageVisitor4 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }
 
    /**
     * Prefix for toString, built once when the class loads.
     */
    private static final String decoded = xorDecode(xorPrepare(""));
    public String toString() {
        return new StringBuffer(decoded).append(path).toString();
    }

    /**
     * Only a one-char input is changed, by XOR with 0x22.
     */
    private static char[] xorPrepare(String s) {
        char chars[] = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0x22); 
        }
        return chars;
    }

    /**
     * Applies a position-keyed XOR with keys 88, 90, 81, 115 and 34, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for ( int index = 0; index < chars.length; index++ ) {
            switch ( index % 5 ) {
                case 0: {
                    chars[index] = (char) (chars[index]^88);
                    break;
                }
                case 1: {
                    chars[index] = (char) (chars[index]^90);
                    break;
                }
                case 2: {
                    chars[index] = (char) (chars[index]^81);
                    break;
                }
                case 3: {
                    chars[index] = (char) (chars[index]^115);
                    break;
                }
                default: {
                    chars[index] = (char) (chars[index]^34);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
    
}
