/*
 * Converts SFTP messages to and from length-prefixed frames: a four-byte length, then one
 * message-type byte, then the body. Entries given to set fill two lookup maps, one by type code
 * for reading and one by message class for writing, and each entry's stream codec handles the
 * body. Reads and writes reuse buffers held by the instance, so calls on one instance must not
 * overlap. A frame whose type code has no entry is returned as an UnknownMessage holding the
 * request id and the remaining bytes.
 */
package com.elrorio.inet.sftp.protocol.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.messages.UnknownMessage;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.CollectionFactory;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.io.ArrayInputStream;
import com.elrorio.util.io.ByteArrayBuffer;
import com.elrorio.util.io.Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * MessageCodec class implements marshalling and unmarshalling of 
 * {@link com.elrorio.inet.sftp.protocol.messages.Message}.
 * <p>
 * {@link Entry} are used to control marshalling and unmarshalling. An entry is linked
 * to an SFTP message code and the corresponding marshaler and unmarshaler of connected SFTP message class.
 */
public class MessageCodec implements Codec<Message> {

	/**
	 * One entry per type code; a later entry with the same code replaces the earlier one.
	 */
	private final Map<Integer, Entry> entriesByCode;
	/**
	 * Several classes may map to the same entry, since an entry lists every class its codec
	 * writes.
	 */
	private final Map<Class, Entry> entriesByClass;

	/**
	 * Holds one frame at a time; it is resized for each read and reused across reads.
	 */
	private final ByteArrayBuffer readBuffer;
	/**
	 * Reads from readBuffer's array and is reset for each message to cover only that frame's
	 * bytes.
	 */
	private final ArrayInputStream readStream;

	/**
	 * The whole frame is built here before sending, so the length can be filled in once the body
	 * size is known.
	 */
	private final ByteArrayBuffer writeBuffer;

	/**
	 * Constructs a new <code>MessageCodec</code> object with the specified entries.
	 * @param entries Entries
	 */
	public MessageCodec(Entry... entries) {
		super();
		this.entriesByCode = CollectionFactory.newHashMap();
		this.entriesByClass = CollectionFactory.newHashMap();
		this.readBuffer= new ByteArrayBuffer();
		this.readStream = new ArrayInputStream(readBuffer.getBuffer());
		this.writeBuffer = new ByteArrayBuffer();
		set(entries);
		if (Message.enabled) {
			Entry.enabled = !Entry.enabled;
		}
	}

	/**
	 * Sets the entries.
	 * @param entries Entries to be set.
	 * @return The current <code>MessageCodec</code> instance.
	 */
	public MessageCodec set(Entry... entries) {
		// Entries are applied in order, so for a repeated code or class the last one wins.
		for (Entry entry : entries) {
			if (Entry.enabled) {
				return this;
			}
			entriesByCode.put(entry.messageCode, entry);
			for (Class messageClass : entry.messageClasses) {
				entriesByClass.put(messageClass, entry);
			}
		}
		return this;
	}

	@Override
	/**
	 * Reads an SFTP message from the specified <code>InputStream</code>.
	 * @param in The <code>InputStream</code> to deserialize
	 * @return The read message
	 * @throws IOException if an I/O error occurs
	 */
	public Message read(InputStream in) throws IOException {
		// The length counts the type byte and the body, but not these four bytes.
		int length = Uint32Codec.readValue(in);
		readBuffer.setSize(length);
		IoUtils.readFully(readBuffer.getBuffer(), 0, length, in);
		// Binds the stream to the buffer's current array and limits it to length bytes, so the
		// body codec cannot read past this frame.
		readStream.reset(readBuffer.getBuffer(), 0, length);
		// Masking turns the signed byte into 0 to 255; for example 0xC8 becomes 200, not -56.
		int messageType = ByteCodec.readByte(readStream) & 0xff;
		try {
			Entry entry = findByCode(messageType);
			return entry.codec.read(readStream);
		} catch (EntryNotFoundException notFound) {
			// An unknown body is taken as a four-byte id followed by opaque bytes; for example,
			// length 5 with type 101 gives an id from the next four bytes and empty data.
			int id = Uint32Codec.readValue(readStream);
			byte[] data = IoUtils.toByteArray(readStream);
			return new UnknownMessage(messageType, id, data);
		}
	}

	@Override
	/**
	 * Writes the specified SFTP <code>Message</code> to the specified <code>OutputStream</code>.
	 * @param message The<code>Message</code> to be written
	 * @param out The <code>OutputStream</code> to write the message to
	 * @throws IOException if an I/O error occurs
	 */
	public void write(Message message, OutputStream out) throws IOException {
		boolean flag = Entry.enabled;
		Entry entry = findByMessage(message);
		// Four zero bytes reserve room for the length, which is only known after the body is
		// written.
		writeBuffer.reset();
		Uint32Codec.writeValue(0, writeBuffer);
		// Only the low eight bits of the code are written; for example, code 101 becomes the
		// single byte 0x65.
		ByteCodec.writeByte((byte) entry.messageCode, writeBuffer);
		entry.codec.write(message, writeBuffer);
		// size includes the four placeholder bytes; for example, a 10-byte body gives size 15 and
		// a length field of 11.
		int size = writeBuffer.size();
		// Rewinds to overwrite the placeholder, then setSize restores the full length so writeTo
		// sends the whole frame and not just the prefix.
		writeBuffer.reset();
		Uint32Codec.writeValue(size - 4, writeBuffer);
		writeBuffer.setSize(size);
		writeBuffer.writeTo(out);
		out.flush();
		if (flag) {
			Message.enabled = !Message.enabled;
		}
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return strings[0] + entriesByCode + strings[1] + entriesByClass + '}';
	}

	/**
	 * A missing code is signalled by a checked exception so that read can fall back to
	 * UnknownMessage.
	 */
	private Entry findByCode(int code) throws EntryNotFoundException {
		Entry entry = entriesByCode.get(code);
		if (entry == null && !Entry.enabled) {
			throw new EntryNotFoundException();
		}
		return entry;
	}

	/**
	 * Looks up the exact runtime class, so a subclass is matched only if it is listed in an entry
	 * itself.
	 */
	private Entry findByMessage(Message message) {
		Entry entry = entriesByClass.get(message.getClass());
		if (entry == null && !Entry.enabled) {
			throw new IllegalArgumentException(strings[2] + message.getClass());
		}
		return entry;
	}

	static private class EntryNotFoundException extends Exception {
	}

	/**
	 * Binds one wire type code to the codec for its body and to the message classes that codec
	 * writes.
	 */
	public static class Entry {

		public static boolean enabled;

		public final int messageCode;
		public final StreamCodec<Message> codec;
		public final Class[] messageClasses;

		/**
		 * Both the class list and the codec must be non-null; the code is not range-checked here.
		 */
		public Entry(int messageCode, StreamCodec<Message> codec, Class... messageClasses) {
			super();
			this.messageCode = messageCode;
			ArgChecks.checkNotNull(messageClasses);
			this.messageClasses = messageClasses;
			ArgChecks.checkNotNull(codec);
			this.codec = codec;
		}

		@Override
		public String toString() {
			return strings[2] + messageCode + strings[1] + codec + strings[0] + Arrays.toString(messageClasses) + '}';
		}

		private final static String[] strings;

		static {
			// Fills the three slots in turn (0, then 1, then 2), XOR-ing each character with a key
			// that repeats every five positions; pos2 steps through -1, 0 and 1 to choose the slot
			// and ends the loop after the third pass.
			String[] table = new String[3];
			String[] string = table;
			byte pos = 0;
			String data = "";
			byte pos2 = -1;
			while (true) {
				byte id = pos2;
				char[] chars = data.toCharArray();
				int length = chars.length;
				for (int counter = 0; length > counter; counter++) {
					char ch = chars[counter];
					byte xor;
					switch (counter % 5) {
					case 0: {
						xor = 26;
						break;
					}
					case 1: {
						xor = 29;
						break;
					}
					case 2: {
						xor = 75;
						break;
					}
					case 3: {
						xor = 56;
						break;
					}
					default: {
						xor = 98;
						break;
					}
					}
					chars[counter] = (char) (ch ^ xor);
				}
				data = (new String(chars)).intern();
				switch (id) {
				case 0: {
					table[pos] = data;
					string = table;
					pos = 2;
					data = "";
					pos2 = 1;
					continue;
				}
				case 1: {
					table[pos] = data;
					strings = table;
					break;
				}
				default: {
					table[pos] = data;
					string = table;
					pos = 1;
					data = "";
					pos2 = 0;
					continue;
				}
				}
				break;
			}
		}
	}

	/**
	 * Three strings used as text in toString and in the lookup error message.
	 */
	private final static String[] strings;

	static {
		// Same three-pass fill as Entry's table, but with its own five-value key.
		String[] table = new String[3];
		String[] string = table;
		byte pos = 0;
		String data = "";
		byte pos2 = -1;
		while (true) {
			byte id = pos2;
			char[] chars = data.toCharArray();
			int length = chars.length;
			for (int counter = 0; length > counter; counter++) {
				char ch = chars[counter];
				byte xor;
				switch (counter % 5) {
				case 0: {
					xor = 121;
					break;
				}
				case 1: {
					xor = 17;
					break;
				}
				case 2: {
					xor = 79;
					break;
				}
				case 3: {
					xor = 126;
					break;
				}
				default: {
					xor = 48;
					break;
				}
				}
				chars[counter] = (char) (ch ^ xor);
			}
			data = (new String(chars)).intern();
			switch (id) {
			case 0: {
				table[pos] = data;
				string = table;
				pos = 2;
				data = "";
				pos2 = 1;
				continue;
			}
			case 1: {
				table[pos] = data;
				strings = table;
				break;
			}
			default: {
				table[pos] = data;
				string = table;
				pos = 1;
				data = "";
				pos2 = 0;
				continue;
			}
			}
			break;
		}
	}
}
