/*
 * Models key-exchange init message type 20: a 16-byte cookie, ten algorithm and language token
 * lists, a first-packet flag and a reserved 32-bit field. A message is either built locally, with
 * a random cookie and lists supplied through the setters, or parsed from a byte array whose first
 * byte is the type. The byte constructor and writeTo walk the fields in the same fixed order, and
 * both must keep it. A parsed message keeps its raw bytes for writeTo.
 */
package com.elrorio.inet;



import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

public class KexInitMessage extends AbstractMessage {
  public static final int MESSAGE_TYPE = 20;
  /**
   * Parsing reads exactly this many cookie bytes, and setCookie rejects any other length.
   */
  private static final int COOKIE_LENGTH = 16;
  
  private byte[] cookie;
  
  private TokenList kexAlgorithms;
  private TokenList serverHostKeyAlgorithms;
  private TokenList clientServerEncryptionAlgorithms;
  private TokenList serverClientEncryptionAlgorithms;
  private TokenList clientServerMacAlgorithms;
  private TokenList serverClientMacAlgorithms;
  private TokenList clientServerCompressionAlgorithms;
  private TokenList serverClientCompressionAlgorithms;
  private TokenList clientServerLanguages;
  private TokenList serverClientLanguages;
  
  private BooleanValue firstKexPacketFollows;
  private long reserved;
  
  // Encoded message as received, written back unchanged
  private byte[] rawBytes = null;
  public static int counter;
  
  /**
   * The extra leading slot is filled with MESSAGE_TYPE so the buffer has the layout the byte
   * constructor expects, whose first read skips that byte; the size assumes stream.available()
   * equals the remaining message length.
   */
  public static KexInitMessage readFrom(InputStream stream) throws IOException {
    Assert.notNull(stream);
    byte[] bytes = new byte[stream.available() + 1];
    bytes[0] = (byte)MESSAGE_TYPE;
    IOTools.read(bytes, 1, bytes.length - 1, stream);
    return new KexInitMessage(bytes);
  }
  
  /**
   * The cookie comes from a fresh SecureRandom, but the ten token lists stay null until their
   * setters are called, so writeTo needs all of them set first.
   */
  public KexInitMessage() {
    super(MESSAGE_TYPE);
    cookie = new byte[COOKIE_LENGTH];
    new SecureRandom().nextBytes(cookie);
    firstKexPacketFollows = BooleanValue.FALSE;
    reserved = 0L;
  }
  
  public KexInitMessage(byte[] rawBytes) throws IOException {
    super(MESSAGE_TYPE);
    int count = counter;
    this.rawBytes = rawBytes;
    ByteArrayInputStream stream = new ByteArrayInputStream(rawBytes);
    // Skips the type byte at index 0, and the fields then follow in wire order.
    UnsignedByte.readByte(stream);
    // Fields go through the setters so the same null and cookie-length checks apply as for a
    // locally built message.
    setCookie(StreamReader.readBytes(COOKIE_LENGTH, stream));
    setKexAlgorithms(TokenList.readTokenList(stream));
    setServerHostKeyAlgorithms(TokenList.readTokenList(stream));
    setClientServerEncryptionAlgorithms(TokenList.readTokenList(stream));
    setServerClientEncryptionAlgorithms(TokenList.readTokenList(stream));
    setClientServerMacAlgorithms(TokenList.readTokenList(stream));
    setServerClientMacAlgorithms(TokenList.readTokenList(stream));
    setClientServerCompressionAlgorithms(TokenList.readTokenList(stream));
    setServerClientCompressionAlgorithms(TokenList.readTokenList(stream));
    // Client-to-server languages come before server-to-client, the same order writeTo uses.
    setClientServerLnguages(TokenList.readTokenList(stream));
    setServerClientLanguages(TokenList.readTokenList(stream));
    setFirstKexPacketFollows(BooleanValue.valueOf(stream));
    // Read into a long by readUIntStrict, the counterpart of the writeUIntStrict call at the end
    // of writeTo.
    setReserved(UnsignedInt.readUIntStrict(stream));
    if (Event.flag) {
      count++;
      counter = count;
    }
  }
  
  public byte[] getCookie() {
    return cookie;
  }
  
  public void setCookie(byte[] cookie) {
    Assert.notNull(cookie);
    // Example: a 15-byte array fails with a message ending in 15; an accepted array is stored
    // without copying, and getCookie returns it directly.
    Assert.isTrue(cookie.length == COOKIE_LENGTH, new StringBuffer().append(strings[0]).append(cookie.length).toString());
    this.cookie = cookie;
  }
  
  public TokenList getKexAlgorithms() {
    return kexAlgorithms;
  }
  
  public void setKexAlgorithms(TokenList kexAlgorithms) {
    Assert.notNull(kexAlgorithms);
    this.kexAlgorithms = kexAlgorithms;
  }
  
  public TokenList getServerHostKeyAlgorithms() {
    return serverHostKeyAlgorithms;
  }
  
  public void setServerHostKeyAlgorithms(TokenList serverHostKeyAlgorithms) {
    Assert.notNull(serverHostKeyAlgorithms);
    this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
  }
  
  public TokenList getClientServerEncryptionAlgorithms() {
    return clientServerEncryptionAlgorithms;
  }
  
  public void setClientServerEncryptionAlgorithms(TokenList clientServerEncryptionAlgorithms) {
    Assert.notNull(clientServerEncryptionAlgorithms);
    this.clientServerEncryptionAlgorithms = clientServerEncryptionAlgorithms;
  }
  
  public TokenList getServerClientEncryptionAlgorithms() {
    return serverClientEncryptionAlgorithms;
  }
  
  public void setServerClientEncryptionAlgorithms(TokenList serverClientEncryptionAlgorithms) {
    Assert.notNull(serverClientEncryptionAlgorithms);
    this.serverClientEncryptionAlgorithms = serverClientEncryptionAlgorithms;
  }
  
  public TokenList getClientServerMacAlgorithms() {
    return clientServerMacAlgorithms;
  }
  
  public void setClientServerMacAlgorithms(TokenList clientServerMacAlgorithms) {
    Assert.notNull(clientServerMacAlgorithms);
    this.clientServerMacAlgorithms = clientServerMacAlgorithms;
  }
  
  public TokenList getServerClientMacAlgorithms() {
    return serverClientMacAlgorithms;
  }
  
  public void setServerClientMacAlgorithms(TokenList serverClientMacAlgorithms) {
    Assert.notNull(serverClientMacAlgorithms);
    this.serverClientMacAlgorithms = serverClientMacAlgorithms;
  }
  
  public TokenList getClientServerCompressionAlgorithms() {
    return clientServerCompressionAlgorithms;
  }
  
  public void setClientServerCompressionAlgorithms(TokenList clientServerCompressionAlgorithms) {
    Assert.notNull(clientServerCompressionAlgorithms);
    this.clientServerCompressionAlgorithms = clientServerCompressionAlgorithms;
  }
  
  public TokenList getServerClientCompressionAlgorithms() {
    return serverClientCompressionAlgorithms;
  }
  
  public void setServerClientCompressionAlgorithms(TokenList serverClientCompressionAlgorithms) {
    Assert.notNull(serverClientCompressionAlgorithms);
    this.serverClientCompressionAlgorithms = serverClientCompressionAlgorithms;
  }
  
  public TokenList getClientServerLnguages() {
    return clientServerLanguages;
  }
  
  public void setClientServerLnguages(TokenList clientServerLanguages) {
    Assert.notNull(clientServerLanguages);
    this.clientServerLanguages = clientServerLanguages;
  }
  
  public TokenList getServerClientLanguages() {
    return serverClientLanguages;
  }
  
  public void setServerClientLanguages(TokenList serverClientLanguages) {
    Assert.notNull(serverClientLanguages);
    this.serverClientLanguages = serverClientLanguages;
  }
  
  public BooleanValue getFirstKexPacketFollows() {
    return firstKexPacketFollows;
  }
  
  public void setFirstKexPacketFollows(BooleanValue firstKexPacketFollows) {
    Assert.notNull(firstKexPacketFollows);
    this.firstKexPacketFollows = firstKexPacketFollows;
  }
  
  public long getReserved() {
    return reserved;
  }
  
  /**
   * Unlike the other setters, this one applies no check.
   */
  public void setReserved(long reserved) {
    this.reserved = reserved;
  }
  
  
  /**
   * When rawBytes is set they are written first; on the field path, the superclass header is
   * followed by every field in the order the byte constructor reads them, so changing one side
   * alone breaks the round trip.
   */
  public void writeTo(OutputStream stream) throws IOException {
    if (rawBytes != null) {
      stream.write(rawBytes);
      if (counter == 0) return;
    }
    super.writeTo(stream);
    // Written raw with no length prefix; the reader depends on the fixed 16-byte size.
    stream.write(cookie);
    kexAlgorithms.write(stream);
    serverHostKeyAlgorithms.write(stream);
    clientServerEncryptionAlgorithms.write(stream);
    serverClientEncryptionAlgorithms.write(stream);
    clientServerMacAlgorithms.write(stream);
    serverClientMacAlgorithms.write(stream);
    clientServerCompressionAlgorithms.write(stream);
    serverClientCompressionAlgorithms.write(stream);
    clientServerLanguages.write(stream);
    serverClientLanguages.write(stream);
    firstKexPacketFollows.write(stream);
    // Reserved is the last field and goes out through writeUIntStrict.
    UnsignedInt.writeUIntStrict(reserved, stream);
  }
  
  /**
   * Double dispatch: the visitor's visit overload for this type decides what happens and what is
   * returned.
   */
  public boolean accept(MessageVisitor visitor) {
    return visitor.visit(this);
  }
  
  /**
   * Labels are taken from the strings table in a non-sequential index order, each index tied to
   * one field, so reordering the table changes which label precedes which value.
   */
  public String toString() {
    int count = counter;
    StringBuffer buffer = new StringBuffer();
    buffer.append(strings[2]);
    buffer.append(strings[13]).append(kexAlgorithms);
    buffer.append(strings[5]).append(serverHostKeyAlgorithms);
    buffer.append(strings[9]).append(clientServerEncryptionAlgorithms);
    buffer.append(strings[11]).append(serverClientEncryptionAlgorithms);
    buffer.append(strings[7]).append(clientServerMacAlgorithms);
    buffer.append(strings[6]).append(serverClientMacAlgorithms);
    buffer.append(strings[12]).append(clientServerCompressionAlgorithms);
    buffer.append(strings[8]).append(serverClientCompressionAlgorithms);
    buffer.append(strings[10]).append(clientServerLanguages);
    buffer.append(strings[1]).append(serverClientLanguages);
    buffer.append(strings[4]).append(firstKexPacketFollows);
    buffer.append(strings[3]).append(reserved);
    String toString = buffer.toString();
	if (count != 0) {
		  Event.flag = Event.flag == false;
	}
    return toString;
  }
  
  
  /**
   * Fourteen labels built once at class init: setCookie's failure message uses index 0 and
   * toString uses the other thirteen.
   */
  private static final String[] strings = new String[] { 
	  xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
	  xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
	  xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
	  xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
	  xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
	  xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
	  xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  /**
   * Only a one-character input has its char XORed with 0x36 before xorDecode runs.
   */
  private static char[] toXorChars(String value) {
		char chars[] = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x36;
		}
		return chars;
	}

	/**
	 * Changes the array in place with five XOR constants picked by position and returns the
	 * interned String.
	 */
	private static String xorDecode(char chars[]) {
		for (int i = 0, n = chars.length; i < n; i++) {
			// get key modulo 5
			switch (i % 5) {
			case 0:
				chars[i] = (char)(chars[i] ^ 0x1b);
				break;

			case 1:
				chars[i] = (char)(chars[i] ^ 0x5e);
				break;

			case 2:
				chars[i] = (char)(chars[i] ^ 0x79);
				break;

			case 3:
				chars[i] = (char)(chars[i] ^ 0x27);
				break;

			default:
				chars[i] = (char)(chars[i] ^ 0x36);
			}
		}

		return (new String(chars)).intern();
	}

}
