package com.elrorio.inet;

import com.elrorio.inet.serial.PacketReader;
import com.elrorio.inet.serial.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>ServiceName</code> message carries the name of a service.
 */
public class ServiceName extends AbstractMessage {

    /**
     * The message type of the <code>ServiceName</code> message.
     */
    public static final int TYPE = 6;

    private final String serviceName;

    private static final String[] strings = new String[] {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    /**
     * Constructs a <code>ServiceName</code> object by reading from a stream. If reading fails, a message with an
     * empty service name is returned.
     *
     * @param iStream input stream containing message bits
     * @return ServiceName this object
     */
    public static ServiceName readFrom(InputStream iStream) {
        Assert.notNull(iStream);

        try {
            String name = new String(BytesCodec2.readBytes(iStream), strings[0]);
            return new ServiceName(name);
        } catch (IOException exc) {
            return new ServiceName("");
        }
    }

    /**
     * Constructs a <code>ServiceName</code> object using the data available in a <code>PacketReader reader</code>.
     * If reading fails, a message with an empty service name is returned.
     *
     * @param reader reader
     * @return the <code>ServiceName</code> object
     */
    public static AbstractMessage readFrom(PacketReader reader) {
        Assert.notNull(reader);

        try {
            String name = reader.readString();
            return new ServiceName(name);
        } catch (IOException exc) {
            return new ServiceName("");
        }
    }

    /**
     * Constructs a <code>ServiceName</code> object with the specified service name.
     *
     * @param name service name
     */
    public ServiceName(String name) {
        super(TYPE);
        Assert.notNull(name);
        serviceName = name;
    }

    /**
     * Returns the service name carried by the <code>ServiceName</code> message.
     *
     * @return service name
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Writes the <code>ServiceName</code> to an output stream.
     *
     * @param oStream output stream to write to
     * @throws IOException if an error occurs writing to the output stream
     */
    public void writeTo(OutputStream oStream) throws IOException {
        super.writeTo(oStream);
        BytesCodec2.writeBytes(serviceName.getBytes(strings[0]), oStream);
    }

    /**
     * Writes the <code>ServiceName</code> message to a <code>PacketWriter writer</code>.
     *
     * @param writer writer
     * @throws IOException if an error occurs writing to the <code>PacketWriter writer</code>
     */
    public void writeTo(PacketWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    /**
     * Returns a textual description of the <code>ServiceName</code> message.
     *
     * @return string representation
     */
    public String toString() {
        return strings[1] + serviceName;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            ((char[]) chars)[0] = (char)(chars[0] ^ 91);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            switch (i % 5) {
            case 0:
                xor = 53;
                break;
            case 1:
                xor = 41;
                break;
            case 2:
                xor = 54;
                break;
            case 3:
                xor = 9;
                break;
            default:
                xor = 91;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }
}
