/*
 * Reads packets from a stream, where each packet is a 4-byte length, a padding-length byte, the
 * payload and its padding, followed by a MAC. readMessage decrypts one cipher block to learn the
 * length, then reads and decrypts the rest into the buffer inherited from MessageReader. It checks
 * the MAC when enabled, runs the payload through the decrypter and turns it into a Packet. The
 * Packet is an instance of the class registered for the payload's first byte, or a DataMessage if
 * no class is registered for it. The buffer, cipher and MAC are shared through the superclass, and
 * the reading methods are synchronized on this reader.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Reads encrypted, MAC-protected packets from an input stream.
 */
public final class BinaryMessageReader extends MessageReader {

	private final DataInputStream input;
	private boolean checkMac = true;
	private int blockSize = 0;
	/**
	 * Maps a packet id to the class that parseMessage builds for it. It is a synchronized map
	 * because the register methods take no lock on the reader.
	 */
	private final Map classMap = Collections.synchronizedMap(new HashMap());
	/**
	 * verifyMac sets this for every packet, even when the check is off, and parseMessage reads it
	 * afterwards.
	 */
	private long timestamp = 0;
	private static final String string = decrypt(toChars(""));

	public BinaryMessageReader(InputStream source, CipherBase decrypter, Cipher cipher, Mac mac) {
		input = new DataInputStream(source);
		setDecrypter(decrypter);
		setCipher(cipher);
		setMac(mac);
	}

	public synchronized void setCipher(Cipher cipher) {
		super.setCipher(cipher);
		// For a block length of 1 the first read is 1*(4/1+1) = 5 bytes, and for 2 it is 2*(2+1) =
		// 6 bytes. Block lengths of 4 or more are used as they are.
		int blockLength = super.cipher.getBlockSize();
		// the first read must cover at least the 4-byte length field
		blockSize = 4 <= blockLength? blockLength: blockLength*(4/blockLength + 1);
	}

	public synchronized boolean isCheckMac() {
		return checkMac;
	}

	public synchronized void setCheckMac(boolean checkMac) {
		this.checkMac = checkMac;
	}

	public void registerClass(int id, Class classRegistry) {
		Assert.notNull(classRegistry);
		classMap.put(new UnsignedByte(id), classRegistry);
	}

	public void unregisterClass(int packetId) {
		classMap.remove(new UnsignedByte(packetId));
	}

	public boolean isRegistered(int packetId) {
		return classMap.containsKey(new UnsignedByte(packetId));
	}

	public void close() {
		try {
			input.close();
		} catch(Exception ignored) {
		}
	}

	public synchronized String readString() throws IOException {
		return input.readUTF();
	}

	public synchronized Packet readMessage() throws IOException {
		try {
			// The cipher keeps state across calls, so the first block must be decrypted in place
			// before any other bytes of the packet.
			input.readFully(super.buffer, 0, blockSize);
			super.cipher.update(super.buffer, 0, blockSize, super.buffer, 0);
			int length = UnsignedInt.readIntAt(super.buffer, 0);
			// If a packet is shorter than the block already read, the second read length below
			// would be negative, so such packets are rejected here along with lengths above
			// 1048575.
			if(length < 0 || length > 1048575 || 4 + length < blockSize)
				throw new IOException();
			int packetLength = 4 + length;
			// Example: a length of 28 with a 20-byte MAC gives packetLength 32 and readAmount 52;
			// with a 16-byte first block, the next read takes 36 bytes.
			int readAmount = packetLength + super.mac.getMacLength();
			ensureCapacity(readAmount);
			input.readFully(super.buffer, blockSize, readAmount - blockSize);
			super.bytesRead += (long)readAmount;
			// Only the packet bytes after the first block are decrypted; the trailing MAC bytes
			// stay as they were received.
			super.cipher.update(super.buffer, blockSize, packetLength - blockSize, super.buffer, blockSize);
			verifyMac(packetLength);
			// payload follows the length field and the padding length byte
			int payloadLength = length - UnsignedByte.byteAt(super.buffer, 4) - 1;
			// A padding-length byte larger than length - 1 would point outside the packet.
			if(payloadLength < 0)
				throw new IOException();
			byte[] payload = super.decrypter.process(super.buffer, 4 + 1, payloadLength);
			// Clears the shared buffer so the decrypted bytes of this packet do not stay in it.
			Arrays.fill(super.buffer, (byte)0);
			return parseMessage(payload);
		} catch(Throwable e) {
			throw new WrappedIOException(e.getMessage());
		}
	}

	private void verifyMac(int payloadLength) throws WrappedIOException {
		timestamp = Clock.now();
		if(!checkMac) return;
		initMac(timestamp);
		// The MAC is computed over the decrypted packet, from the length field to the end of the
		// padding, and compared with the bytes that follow it.
		super.mac.update(super.buffer, 0, payloadLength);
		byte[] mac = super.mac.doFinal();
		// Stops and throws at the first byte that differs.
		for(int offset1 = 0, offset2 = payloadLength; offset1 < mac.length; offset1++, offset2++) {
			if(super.buffer[offset2] != mac[offset1])
				throw new WrappedIOException(string);
		}
	}

	private Packet parseMessage(byte[] payload) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(payload);
		UnsignedByte id = UnsignedByte.readFrom(bais);
		Packet packet;
		// An unknown id does not cause an error: the bytes after the id are kept as raw data in a
		// DataMessage.
		if(!isRegistered(id.getValue())) {//We don't know this packet.
			//We'll wrap the packet data with a DataMessage.
			byte[] data = new byte[bais.available()];
			bais.read(data);
			packet = new DataMessage(id.getValue(), data);
		} else {
			//Create the relevant packet class 
			packet = Packet.readFrom3(bais, (Class)classMap.get(id));
			packet.setSize(timestamp);
		}
		return packet;
	}

	// Decrypt support
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		if(chars.length == 1) chars[0] ^= 86;
		return chars;
	}

	private static String decrypt(char[] chars) {
		for(int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= new int[] {0x1F, 0x37, 0x12, 0x23, 0x56}[i % 5];
		return new String(chars).intern();
	}


}
