/*
 * A message of type 5 that carries one service name and has two wire forms. Raw streams go through
 * BytesCodec2 with an explicit charset, and PacketReader and PacketWriter use their own string
 * methods. Each writeTo emits the base message fields through super before the name, while each
 * readFrom reads only the name.
 */
package com.elrorio.inet;

import com.elrorio.inet.serial.PacketReader;
import com.elrorio.inet.serial.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message requesting a service by name.
 */
public class ServiceRequest2 extends AbstractMessage
{
	public final static int messageType = 5;

	private final String serviceName;
	private static final String[] encodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	public static ServiceRequest2 readFrom(InputStream in) throws IOException
	{
		Assert.notNull(in);

		byte[] raw = BytesCodec2.readBytes(in);
		// encodedStrings[1] is the charset name given to String(byte[], String). An unsupported
		// name throws UnsupportedEncodingException, which is an IOException. writeTo uses the same
		// entry, so the bytes round-trip.
		String serviceName = new String(raw, encodedStrings[1]);
		return new ServiceRequest2(serviceName);
	}

	/**
	 * This overload is declared to return AbstractMessage, so callers need a cast to reach
	 * getServiceName.
	 */
	public static AbstractMessage readFrom(PacketReader reader) throws IOException
	{
		Assert.notNull(reader);

		String serviceName = reader.readString();
		return new ServiceRequest2(serviceName);
	}

	public ServiceRequest2(String serviceName)
	{
		super(messageType);
		Assert.notNull(serviceName);
		this.serviceName = serviceName;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		BytesCodec2.writeBytes(serviceName.getBytes(encodedStrings[1]), out);
	}

	public void writeTo(PacketWriter writer) throws IOException
	{
		super.writeTo(writer);
		writer.writeString(serviceName);
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append(encodedStrings[0]).append(serviceName);
		return result.toString();
	}

	// Reverses the XOR masking of the string constants.
    private static char[] toXorChars(final String input) {
		final char[] raw = input.toCharArray();
		if (raw.length == 1) {
			raw[0] ^= 81;
		}
		return raw;
	}

	private static String xorDecode(final char[] input) {
		final char[] out = input;
		for (int i = 0, len = out.length; i < len; i++) {
			out[i] ^= switch (i % 5) {
				case 0 -> 48;
				case 1 -> 103;
				case 2 -> 60;
				case 3 -> 51;
				default -> 81;
			};
		}
		return new String(out).intern();
	}
}
