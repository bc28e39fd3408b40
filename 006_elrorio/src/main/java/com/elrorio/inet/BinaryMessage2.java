package com.elrorio.inet;

import com.elrorio.inet.serial.PacketReader;
import com.elrorio.inet.serial.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying an arbitrary array of bytes.
 */
public class BinaryMessage2 extends BaseMessage {

	/**
     * messageType : message type number.
     */
	public static final int messageType = 2;

	private final byte data[];
	private static final String description = xorDecode(toXorChars(""));

	/**
	 * Static method to read a message. Returns an empty message if reading fails.
	 * @param in in
	 * @return BinaryMessage2
	 */
	public static BinaryMessage2 readFrom(InputStream in) {
		try {
			byte[] data = BytesCodec2.readBytes(in);
			return new BinaryMessage2(data);
		} catch (Exception e) {
			return new BinaryMessage2(new byte[0]);
		}
	}

	/**
	 * Static method to read a message. 
	 * @param in in
	 * @throws IOException on Stream IOException
	 * @return BaseMessage
	 */
	public static BaseMessage readFrom(PacketReader in) throws IOException {
		Assert.notNull(in);
		byte data[] = in.readBytes();
		return new BinaryMessage2(data);
	}

	/**
	 * The constructor.
	 * @param b message data
	 */
	public BinaryMessage2(byte b[]) {
		super(messageType);
		Assert.notNull(b);
		data = b;
	}

	/**
	 * Returns the binary data for the packet.
	 * @return byte[]
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Writes the packet out to the stream.
	 * @param out Stream to write the object to.
	 * @throws IOException on Stream IOException
	 */
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		BytesCodec2.writeBytes(data, out);
	}

	/**
	 * Writes the packet out to the writer.
	 * @param out writer to write the object to.
	 * @throws IOException on Stream IOException
	 */
	public void writeTo(PacketWriter out) throws IOException {
		super.writeTo(out);
		out.writeBytes(data);
	}

	/**
	 * Passes this message to the visitor.
	 * @param visitor visitor
	 * @return boolean
	 */
	public boolean accept(MessageVisitor visitor) {
		return visitor.visit(this);
	}

	/**
	 * Returns a description of the packet.
	 * @return String
	 */
	public String toString() {
		return description;
	}

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x60;
        return ac;
    }

    private static String xorDecode(char ac[])
    {
        int j = ac.length;
        char ac1[];
        int k = (ac1 = ac).length;
        for(int i = 0; k > i; i++)
        {
            char ac2[] = ac1;
            int l = i;
            char c = ac2[l];
            char c1;
            switch(i % 5)
            {
                default:
                    c1 = '\u0060';
                    break;

                case 0: // '\0'
                    c1 = '(';
                    break;

                case 1: // '\001'
                    c1 = 'J';
                    break;

                case 2: // '\002'
                    c1 = '`';
                    break;

                case 3: // '\003'
                    c1 = '\033';
                    break;
            }
            ac2[l] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
