/*
 * Packet of type 3 that carries one unsigned message number. It can be read and written on raw
 * streams through UnsignedInt's strict methods, or through a PacketReader and PacketWriter. The
 * stream methods pair with each other, and the reader and writer methods pair with each other.
 * Only the number is read back, while both writeTo methods let Packet write its own part first.
 */
package com.elrorio.inet;

import com.elrorio.inet.messages.PacketReader;
import com.elrorio.inet.messages.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageNumberPacket extends Packet {

	public static final int TYPE_MESSAGE_NO = 3;

	private final long messageNo;

	/**
	 * A null stream is rejected first. Reading starts at the number itself, so the caller must
	 * already have consumed whatever Packet.writeTo put before it.
	 */
	public static MessageNumberPacket readFrom(InputStream in) throws IOException {
		
		Assert.notNull(in);
		
		long id = UnsignedInt.readUIntStrict(in);

		return new MessageNumberPacket(id);
	}
	
	/**
	 * Same as the stream variant, but reads through the PacketReader, matching
	 * writeTo(PacketWriter).
	 */
	public static Packet readFrom(PacketReader reader) throws IOException {
		
		Assert.notNull(reader);
		
		long id = reader.readUInt();
		
		return new MessageNumberPacket(id);
	}

	/**
	 * The number is held as a long so that unsigned values above the signed int range keep their
	 * value.
	 */
	public MessageNumberPacket(long messageNo) {
		super(TYPE_MESSAGE_NO);
		this.messageNo = messageNo;
	}

	public long getMessageNo() {
		return messageNo;
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		UnsignedInt.writeUIntStrict(messageNo, out);
	}
	
	public void writeTo(PacketWriter writer) throws IOException {
		super.writeTo(writer);
		writer.writeUInt(messageNo);
	}

	// Object

	public String toString() {
		// Prints the fixed prefix directly followed by the number.
		return new StringBuffer().append(prefix).append(messageNo).toString();
	}

	private static String unmaskString(char[] s) {
		int len = s.length;
		final int mask_byte_len = 5;
		int[] maskBytes = new int[mask_byte_len];
		maskBytes[0] = 0x00000059;
		maskBytes[1] = 0x00000046;
		maskBytes[2] = 0x00000016;
		maskBytes[3] = 0x0000000e;
		maskBytes[4] = 0x0000004a;
		for (int pos=0; len > pos; pos++) {
			s[pos] ^= maskBytes[pos % mask_byte_len];
		}
		return new String(s).intern();
	}

	private static final String prefix = unmaskString(toMaskedChars(""));
	
	private static char[] toMaskedChars(String s) {
			char[] result = s.toCharArray();
			if (result.length == 1) {
				result[0] = (char) (result[0] ^ 0x4a); 
			}
			return result;
	}	
}
