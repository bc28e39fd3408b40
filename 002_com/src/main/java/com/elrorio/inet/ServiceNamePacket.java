package com.elrorio.inet;

import com.elrorio.inet.messages.PacketReader;
import com.elrorio.inet.messages.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>ServiceNamePacket</code> represents the packet carrying a name of the service
 * this information is to be sent to.
 *
 */
public class ServiceNamePacket extends Packet {

    /**
     * Packet's message type
     */
    public static final int messageType = 5;

    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars(""))
    };

    private final String serviceName;

    /**
     * Reads <code>ServiceNamePacket</code> from the stream.
     * @param stream source stream.
     * @return constructed <code>ServiceNamePacket</code>.
     * @see #writeTo ServiceNamePacket.writeTo
     * @throws IOException if an IOException occurs.
     */
    public static ServiceNamePacket readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        String serviceName = new String(StringCodec.readStringBytes(stream), strings[0]);
        return new ServiceNamePacket(serviceName);
    }

    /**
     * Reads <code>ServiceNamePacket</code> from the reader.
     * @param r source reader.
     * @return constructed <code>ServiceNamePacket</code>.
     * @see #writeTo ServiceNamePacket.writeTo
     * @throws IOException if an IOException occurs.
     */
    public static Packet readFrom(PacketReader r) throws IOException {
        Assert.notNull(r);
        String serviceName = r.readString();
        return new ServiceNamePacket(serviceName);
    }

    /**
     * Creates new instance of <code>ServiceNamePacket</code> with name of the service specified.
     *
     * @param serviceName the name of the service.
     */
    public ServiceNamePacket(String serviceName) {
        super(messageType);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Accessor for the name of the service.
     * @return name of the service.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Writes this <code>ServiceNamePacket</code> object to the stream.
     *
     * @param stream the target stream.
     * @throws IOException if an IOException occurs.
     */
    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        StringCodec.writeStringBytes(serviceName.getBytes(strings[0]), stream);
    }

    /**
     * Writes the packet instance to the writer specified.
     *
     * @param w the target writer.
     * @throws IOException writing exception.
     */
    public void writeTo(PacketWriter w) throws IOException {
        super.writeTo(w);
        w.writeString(serviceName);
    }

    /**
     * Represents this packet instance in the string format.
     * @return the string representing this packet.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(serviceName);
        return sb.toString();
    }

    /**
     * Converts a masked constant to characters, adjusting single-character values.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    /**
     * Decodes a masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
