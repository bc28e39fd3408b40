/*
 * Models an authentication request holding a user name, a service name, a method name and raw
 * method-specific bytes. readFrom and writeTo handle the fields in the same order: user, service,
 * method, then the trailing bytes. Both use the same charset for each field, so a packet that is
 * written reads back to equal strings. The charset names and the toString labels come from the
 * decoded table, which the two private helpers fill once when the class loads.
 */
package com.elrorio.inet;


import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Authentication request
 */

public final class AuthPacket extends Packet {

    /**
     * Type code passed to the Packet superclass.
     */
    public static final int TYPE = 50;

    private final String user;
    private final String service;
    private final String method;
    private final byte[] specificData;

    /**
     * Indices 0 and 1 are charset names used by readFrom and writeTo; indices 2 to 5 are labels
     * used only by toString.
     */
    private static final String decoded[] = { xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")) };
    /**
     * Only a one-char input is changed, by XOR with 0x31; other inputs are returned as their char
     * array.
     */
    private static char[] xorPrepare(String s) {
        char chars[] = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0x31); 
        }
        return chars;
    }

    /**
     * Applies a position-keyed XOR with keys 42, 39, 3, 42 and 49 for index mod 5; index 5 wraps
     * back to key 42.
     */
    private static String xorDecode(char[] chars) {
        for ( int index = 0; index < chars.length; index++ ) {
            switch ( index % 5 ) {
                case 0: {
                    chars[index] = (char) (chars[index]^42);
                    break;
                }
                case 1: {
                    chars[index] = (char) (chars[index]^39);
                    break;
                }
                case 2: {
                    chars[index] = (char) (chars[index]^3);
                    break;
                }
                case 3: {
                    chars[index] = (char) (chars[index]^42);
                    break;
                }
                default: {
                    chars[index] = (char) (chars[index]^49);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
    

    /**
     * Reads AuthPacket from a given stream
     * @param stream stream to read from
     * @return AuthPacket
     * @throws IOException if i/o error occurred
     */
    public static AuthPacket readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        // The user name uses the charset in decoded[1], while service and method use decoded[0].
        // writeTo keeps the same pairing, and both must change together or names will not
        // round-trip.
        String user = new String(BytesCodec2.readData(stream), decoded[1]);
        String service = new String(BytesCodec2.readData(stream), decoded[0]);
        String method = new String(BytesCodec2.readData(stream), decoded[0]);
        // Whatever the stream still reports as available becomes the method-specific data, so the
        // stream should hold nothing after this packet. If nothing is left, the array is empty,
        // not null.
        byte specificData[] = new byte[stream.available()];
        IOTools.read(specificData, stream);
        return new AuthPacket(user, service, method, specificData);
    }

    /**
     * Creates new AuthPacket
     * @param user user's name
     * @param service service name
     * @param method authentication method
	 * @param specificData method specific data
     */
    public AuthPacket(String user, String service, String method, byte[] specificData) {
        super(TYPE);
        // All four fields must be non-null before they are stored.
        Assert.notNull(user);
        Assert.notNull(service);
        Assert.notNull(method);
        Assert.notNull(specificData);
        this.user = user;
        this.service = service;
        this.method = method;
		// The caller's array is stored by reference, so later changes to it show through
		// getSpecificData and writeTo.
		this.specificData = specificData;
    }

    /**
     * Returns user for this AuthPacket instance
     * @return user
     */
    public String getUser() {
        return user;
    }

    /**
     * Returns service name for this AuthPacket instance
     * @return service
     */
    public String getService() {
        return service;
    }

    /**
     * Returns authentication method request for this AuthPacket instance
     * @return method
     */
    public String getMethod() {
        return method;
    }

    /**
     * Returns authentication specific data
     * @return method specific data
     */
    public byte[] getSpecificData() {
        return specificData;
    }

    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        BytesCodec2.writeBytes(user.getBytes(decoded[1]), stream);
        BytesCodec2.writeBytes(service.getBytes(decoded[0]), stream);
        BytesCodec2.writeBytes(method.getBytes(decoded[0]), stream);
		// The specific data is written raw with no length in front of it, which is why readFrom
		// treats the rest of the stream as this field.
		stream.write(specificData);
    }

    public String toString() {
        // Starts with the header label decoded[3] and puts each field after its own label;
        // specificData is left out of the text.
        StringBuffer result = new StringBuffer();
        result.append(decoded[3]);
        result.append(decoded[2]).append(user);
        result.append(decoded[4]).append(service);
        result.append(decoded[5]).append(method);
        return result.toString();
    }
    
}
