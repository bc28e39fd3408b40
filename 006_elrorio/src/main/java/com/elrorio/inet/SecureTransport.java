/*
 * Frames, pads, authenticates and encrypts outgoing commands, and undoes this for incoming ones on
 * a session's connection. An outgoing packet is built in outputBuffer: a 4-byte length, a 1-byte
 * padding length, the codec body passed through outgoingMac.writeWithMac, random padding, then a
 * MAC from incomingSequencer. Everything before that MAC is encrypted in place. Incoming packets
 * go the other way through inputBuffer, with the body passed through incomingMac and checked
 * against a MAC from outgoingSequencer. send locks outputBuffer and receive locks inputBuffer, so
 * one send and one receive can overlap, but two sends, or two receives, cannot.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

public class SecureTransport {
	/**
	 * The starting size given to each of the four buffers.
	 */
	private static final int BUFFER_SIZE = 256;
	/**
	 * The largest value of the length field readPacket accepts; a larger value throws before the
	 * packet body is read.
	 */
	private static final int MAX_PACKET_SIZE = 65536;
	/**
	 * The size of the length field. The padding-length byte follows it, so the body starts at
	 * offset 5; this is also the smallest padding computePadLength allows.
	 */
	private static final int HEADER_SIZE = 4;
	/**
	 * A floor for the block size, used both for padding alignment and for the first read, so a
	 * cipher with a smaller block still gives 8-byte alignment.
	 */
	private static final int MIN_BLOCK_SIZE = 8;
	/**
	 * Holds one whole received packet, then the received MAC, then the locally computed MAC.
	 */
	private final Buffer inputBuffer;
	/**
	 * Builds one outgoing packet in place: header, body, padding, then MAC.
	 */
	private final Buffer outputBuffer;
	private final BufferInputStream inputStream;
	private final BufferOutputStream outputStream;
	/**
	 * Holds a received body after incomingMac.writeWithMac, which parseMessage then decodes.
	 */
	private final Buffer plainBuffer;
	/**
	 * Holds an encoded outgoing body, type byte first, before outgoingMac.writeWithMac copies it
	 * into outputBuffer.
	 */
	private final Buffer payloadBuffer;
	private final BufferInputStream plainInputStream;
	private final BufferOutputStream plainOutputStream;
	private final BufferOutputStream payloadOutputStream;
	private final Random random;
	private CipherContext2 outgoingCipher;
	private CipherContext2 incomingCipher;
	private PacketMac outgoingMac;
	private PacketMac incomingMac;
	private KeyContext outgoingSequencer;
	private KeyContext incomingSequencer;
	/**
	 * Three shared defaults used by every new instance until the setters replace them.
	 */
	private static final NullCipher2 nullCipher;
	private static final DefaultCipher defaultCipher;
	private static final NullMac2 nullMac;
	private static final String[] labels;

	static {
		nullCipher = new NullCipher2();
		defaultCipher = new DefaultCipher();
		nullMac = new NullMac2();
		labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
	}

	/**
	 * All six processing objects start as the static defaults: nullCipher for both ciphers,
	 * defaultCipher for both macs and nullMac for both sequencers.
	 */
	public SecureTransport() {
		int flg = OptionContext.instanceCounter;
		inputBuffer = new Buffer(BUFFER_SIZE);
		outputBuffer = new Buffer(BUFFER_SIZE);
		inputStream = new BufferInputStream(inputBuffer);
		outputStream = new BufferOutputStream(outputBuffer);
		plainBuffer = new Buffer(BUFFER_SIZE);
		payloadBuffer = new Buffer(BUFFER_SIZE);
		plainInputStream = new BufferInputStream(plainBuffer);
		plainOutputStream = new BufferOutputStream(plainBuffer);
		payloadOutputStream = new BufferOutputStream(payloadBuffer);
		random = new SecureRandom();
		outgoingCipher = nullCipher;
		incomingCipher = nullCipher;
		outgoingMac = defaultCipher;
		incomingMac = defaultCipher;
		outgoingSequencer = nullMac;
		incomingSequencer = nullMac;
		if (Event.a) {
			flg++;
			OptionContext.instanceCounter = flg;
		}
	}

	public CipherContext2 getOutgoingCipher() {
		return outgoingCipher;
	}

	public void setOutgoingCipher(CipherContext2 outgoingCipher) {
		Assert.notNull(outgoingCipher);
		this.outgoingCipher = outgoingCipher;
	}

	public CipherContext2 getIncomingCipher() {
		return incomingCipher;
	}

	public void setIncomingCipher(CipherContext2 incomingCipher) {
		Assert.notNull(incomingCipher);
		this.incomingCipher = incomingCipher;
	}

	public PacketMac getOutgoingMac() {
		return outgoingMac;
	}

	public void setOutgoingMac(PacketMac outgoingMac) {
		Assert.notNull(outgoingMac);
		this.outgoingMac = outgoingMac;
	}

	public PacketMac getIncomingMac() {
		return incomingMac;
	}

	public void setIncomingMac(PacketMac incomingMac) {
		Assert.notNull(incomingMac);
		this.incomingMac = incomingMac;
	}

	public KeyContext getOutgoingSequencer() {
		return outgoingSequencer;
	}

	public void setOutgoingSequencer(KeyContext outgoingSequencer) {
		Assert.notNull(outgoingSequencer);
		this.outgoingSequencer = outgoingSequencer;
	}

	public KeyContext getIncomingSequencer() {
		return incomingSequencer;
	}

	public void setIncomingSequencer(KeyContext incomingSequencer) {
		Assert.notNull(incomingSequencer);
		this.incomingSequencer = incomingSequencer;
	}

	public void send(Command msg) throws IOException {
		synchronized (outputBuffer) {
			// The counter is set first because appendOutgoingMac feeds it into the MAC.
			msg.setCounter(SessionOptions.nextCounterB(msg.getSession()));
			// The order matters: writeHeader needs the final length after padding, the MAC covers
			// header, body and padding, and encryption runs last over everything except the MAC.
			reserveHeader();
			encodeMessage(msg);
			int paddingLength = appendPadding();
			writeHeader(paddingLength);
			appendOutgoingMac(msg);
			encryptPacket();
			Session binding = msg.getSession();
			OutputStream out = binding.getConnection().getOutputStream();
			// The whole packet, MAC included, goes out in one write and is flushed while the lock
			// is still held.
			out.write(outputBuffer.getBuffer(), 0, outputBuffer.getLength());
			out.flush();
		}
	}

	public Command receive(Session binding) throws IOException {
		Command msg;
		synchronized (inputBuffer) {
			InputStream rawIn = binding.getConnection().getInputStream();
			readPacket(rawIn);
			// The counter is set after parsing and before validateAndDispatch, because the MAC
			// check reads it from the parsed command.
			msg = parseMessage(binding);
			msg.setCounter(SessionOptions.nextCounterA(msg.getSession()));
			validateAndDispatch(msg);
		}
		return msg;
	}

	private void reserveHeader() {
		// The length becomes 5, leaving room for the length field and the padding byte, and the
		// stream moves past them so the body lands after the header.
		outputBuffer.setLength(1 + HEADER_SIZE);
		outputStream.setIndex(outputBuffer.getLength());
	}

	private void encodeMessage(Command msg) throws IOException {
		writeMessageBody(msg);
		outgoingMac.writeWithMac(payloadBuffer.getBuffer(), 0, payloadBuffer.getLength(), outputStream);
	}

	private void writeMessageBody(Command msg) throws IOException {
		// Codecs are found by command class under the keys that OptionContext.registerOptions
		// stores; a command with no codec throws an IOException before any byte is written.
		ProtocolCodecType codec = (ProtocolCodecType) msg.getSession().getOption(msg.getClass());
		if (codec == null) {
			throw new IOException(labels[0]);
		} else {
			payloadBuffer.reset();
			payloadOutputStream.reset();
			// The body starts with the codec's type id, which parseMessage later uses to look up
			// the codec for reading.
			UnsignedByte.writeRaw(codec.getTypeId(), payloadOutputStream);
			codec.write(msg, payloadOutputStream);
		}
	}

	private int appendPadding() {
		int flg = OptionContext.instanceCounter;
		int paddingLength = computePadLength();
		try {
			int i = 0;
			for (; i < paddingLength; i++) {
				// Each padding byte is random; OutputStream.write(int) keeps only the low 8 bits
				// of nextInt().
				outputStream.write(random.nextInt());
				if (flg != 0) {
					break;
				}
			}
			;
			return paddingLength;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private int computePadLength() {
		// Example with block size 8: a 25-byte packet gives 8 - 25 % 8 = 7, which is at least 4,
		// so the total is 32. A 30-byte packet gives 2, below 4, so 2 + 8 = 10 and the total is
		// 40.
		int blockSize = outgoingCipher.getBlockSize();
		blockSize = (blockSize > MIN_BLOCK_SIZE) ? blockSize : MIN_BLOCK_SIZE;
		int paddingLength = blockSize - (outputBuffer.getLength()) % blockSize;
		paddingLength = paddingLength >= HEADER_SIZE ? paddingLength : paddingLength + blockSize;
		return paddingLength;
	}

	private void writeHeader(int paddingLength) throws IOException {
		// The stream rewinds to offset 0 and overwrites the reserved header. The length field
		// excludes itself, so a 32-byte packet records 28.
		outputStream.reset();
		LongIO.writeUInt(outputBuffer.getLength() - HEADER_SIZE, outputStream);
		UnsignedByte.writeRaw(paddingLength, outputStream);
	}

	private void appendOutgoingMac(Command msg) {
		// The command's counter goes into the MAC, which covers the whole packet from offset 0 and
		// is written right after it, growing the buffer by the MAC length.
		incomingSequencer.setMessageType((int) msg.getCounter());
		incomingSequencer.computeMac(outputBuffer.getBuffer(), 0, outputBuffer.getLength());
		int offset = outputBuffer.getLength();
		outputBuffer.allocate(incomingSequencer.getMacLength());
		incomingSequencer.appendMac(outputBuffer.getBuffer(), offset);
		outputBuffer.setLength(outputBuffer.getLength() + incomingSequencer.getMacLength());
	}

	private void encryptPacket() {
		int offset = 0;
		// Encryption is in place and stops before the MAC, so the MAC bytes are sent unencrypted.
		outgoingCipher.process(outputBuffer.getBuffer(), offset, outputBuffer.getLength() - incomingSequencer.getMacLength(), outputBuffer.getBuffer(), 0);
	}

	private void readPacket(InputStream rawIn) throws IOException {
		// One block, at least 8 bytes, is read and decrypted first, so the length field can be
		// read before the packet size is known.
		inputBuffer.reset();
		int bytesAvailable = getDecryptBlockSize();
		IOTools.read(inputBuffer, bytesAvailable, rawIn);
		incomingCipher.process(inputBuffer.getBuffer(), 0, inputBuffer.getLength(), inputBuffer.getBuffer(), 0);
		inputStream.reset();
		int packetSize = (int) LongIO.readUInt(inputStream);
		// A length that becomes negative when cast to int, or one above 65536, is rejected here.
		if (packetSize < 0 || packetSize > MAX_PACKET_SIZE) {
			throw new IOException(labels[1] + packetSize);
		}
		// Example: packet size 28 and block size 8 leave 28 + 4 - 8 = 24 bytes, which are read
		// together with the MAC; only those 24 bytes are decrypted, starting after the first
		// block, and the MAC stays as received.
		int remaining = packetSize + HEADER_SIZE - inputBuffer.getLength();
		IOTools.read(inputBuffer, remaining + outgoingSequencer.getMacLength(), rawIn);
		incomingCipher.process(inputBuffer.getBuffer(), bytesAvailable, remaining, inputBuffer.getBuffer(), bytesAvailable);
	}

	private int getDecryptBlockSize() {
		int size = incomingCipher.getBlockSize();
		size = (size > MIN_BLOCK_SIZE) ? size : MIN_BLOCK_SIZE;
		return size;
	}

	private Command parseMessage(Session binding) throws IOException {
		inputStream.reset();
		// Body size is the packet size minus the padding byte minus the padding, for example 28 -
		// 1 - 7 = 20, read from offset 5.
		int packetSize = (int) LongIO.readUInt(inputStream);
		int paddingSize = UnsignedByte.readRaw(inputStream);
		int payloadSize = packetSize - 1 - paddingSize;
		plainBuffer.reset();
		plainOutputStream.reset();
		incomingMac.writeWithMac(inputBuffer.getBuffer(), 5, payloadSize, plainOutputStream);
		plainInputStream.reset();
		int typeId = UnsignedByte.readRaw(plainInputStream);
		ProtocolCodecType codec = (ProtocolCodecType) binding.getOption(new Integer(typeId));
		Command msg;
		// With no codec for the type id, the command wraps the whole backing array of plainBuffer
		// instead of failing.
		if (codec == null) {
			msg = new RawCommand(binding, plainBuffer.getBuffer());
		} else {
			msg = codec.read(binding, plainInputStream);
		}
		return msg;
	}

	private void validateAndDispatch(Command msg) throws IOException {
		appendIncomingMac(msg);
		// On a mismatch the session is disconnected first, then the IOException is thrown.
		if (!verifyMac()) {
			new Disconnector(msg.getSession()).disconnect();
			throw new IOException("MAC check failed");
		}
	}

	private void appendIncomingMac(Command msg) {
		// The expected MAC is computed over the packet without the received MAC and placed right
		// after it, so the buffer ends with the received MAC followed by the computed one, which
		// is the layout verifyMac compares.
		outgoingSequencer.setMessageType((int) msg.getCounter());
		outgoingSequencer.computeMac(inputBuffer.getBuffer(), 0, inputBuffer.getLength() - outgoingSequencer.getMacLength());
		if (inputBuffer.available() < outgoingSequencer.getMacLength()) {
			inputBuffer.allocate(outgoingSequencer.getMacLength());
		}
		outgoingSequencer.appendMac(inputBuffer.getBuffer(), inputBuffer.getLength());
		inputBuffer.setLength(inputBuffer.getLength() + outgoingSequencer.getMacLength());
	}

	// compares the received MAC with the one computed and appended after it
	private boolean verifyMac() {
		// Example: a 32-byte packet with a 20-byte MAC makes the buffer 72 bytes long, so bytes 32
		// to 51 are compared with bytes 52 to 71, and the first difference returns false.
		int flg = OptionContext.instanceCounter;
		byte[] buffer = inputBuffer.getBuffer();
		int i = inputBuffer.getLength() - 2 * outgoingSequencer.getMacLength();
		int j = inputBuffer.getLength() - outgoingSequencer.getMacLength();
		for (; i < inputBuffer.getLength() - outgoingSequencer.getMacLength(); i++, j++) {
			if (buffer[i] != buffer[j]) {
				return false;
			}
			if (flg != 0) {
				break;
			}
		}
		;
		return true;
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) {
			i = 0;
			chars[i] = (char) (chars[i] ^ 0x53);
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key chosen by index mod 5, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int i = chars.length;
		char[] dest = chars;
		int pos = 0;
		for (; i > pos; pos++) {
			switch (pos % 5) {
				case 0:
					dest[pos] = (char) (dest[pos] ^ 0x4c);
					break;
				case 1:
					dest[pos] = (char) (dest[pos] ^ 0x38);
					break;
				case 2:
					dest[pos] = (char) (dest[pos] ^ 0x75);
					break;
				case 3:
					dest[pos] = (char) (dest[pos] ^ 0x58);
					break;
				default:
					dest[pos] = (char) (dest[pos] ^ 0x53);
			}
		}

		return new String(dest).intern();
	}
}
