/*
 * Defines a Message that carries one attribute Value. readFrom reads an unsigned request id and
 * then the Value, builds the packet and sets the id on it. writeTo writes the superclass header
 * first and then the Value. toString puts a fixed label in front of the Value; the label is built
 * once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttributesPacket extends Message {

    public static final int TYPE = 105;

    private final Value attrs;

    /**
     * Reads AttributesPacket from a given stream
     * @param stream stream to read from
     * @return AttributesPacket
     * @throws IOException if i/o error occurred
     */
    public static Message readFrom(InputStream stream) throws IOException {
        // The id comes before the attributes in the stream, so it has to be read first; it is
        // applied only once the message exists.
        long id = UnsignedInt.readUIntStrict(stream);
        Message message = new AttributesPacket(Value.readFrom(stream));
        message.setRequestId(id);
        return message;
    }

    /**
     * Creates new AttributesPacket
     * @param attrs attributes for new packet
     */
    public AttributesPacket(Value attrs) {
        super(TYPE);
        // Null is rejected here, so getAttrs, writeTo and toString can use attrs without a null
        // check.
        Assert.notNull(attrs);        
        this.attrs = attrs;
    }

    /**
     * Returns attributes
     * @return attrs
     */
    public Value getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        attrs.writeTo(stream);
    }

    /**
     * Built once when the class loads and reused by every toString call.
     */
    private static final String decoded = xorDecode(xorPrepare(""));
    public String toString() {
        return new StringBuffer(decoded).append(attrs).toString();
    }

    /**
     * Only a one-char input is changed, by XOR with 0x40; an input of any other length comes back
     * as its plain char array.
     */
    private static char[] xorPrepare(String s) {
        char chars[] = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0x40); 
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its position mod 5 (index 7 gives 7 % 5 = 2, so
     * key 120), then interns the result so equal labels share one instance.
     */
    private static String xorDecode(char[] chars) {
        for ( int index = 0; index < chars.length; index++ ) {
            switch ( index % 5 ) {
                case 0: {
                    chars[index] = (char) (chars[index]^61);
                    break;
                }
                case 1: {
                    chars[index] = (char) (chars[index]^120);
                    break;
                }
                case 2: {
                    chars[index] = (char) (chars[index]^120);
                    break;
                }
                case 3: {
                    chars[index] = (char) (chars[index]^97);
                    break;
                }
                default: {
                    chars[index] = (char) (chars[index]^64);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
    
}
