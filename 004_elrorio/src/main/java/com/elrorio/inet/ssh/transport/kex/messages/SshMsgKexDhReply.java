/*
 * Models the key-exchange reply of type 31, holding the server host key blob, the server value f
 * as an mpint, and a signature blob. readFrom and writeTo handle these fields in the same order
 * (string, mpint, string), and writeTo first emits the Message header through the superclass. The
 * constructor stores the given arrays without copying, and the getters return them as they are, so
 * callers share the same byte arrays.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhReply
    extends Message {

  public static final int TYPE = 31;
  private static final String[] TO_STRING_PARTS = {decode(""), decode("")};

  public static SshMsgKexDhReply readFrom(InputStream in)
      throws IOException {
    ArgChecks.checkNotNull(in);

    // The read order must match writeTo exactly, because each field is length-prefixed and the
    // fields are parsed back to back.
    byte[] key = SshString.readValue(in);
    BigInteger f = SshMpint.readBigIntegerFrom(in);
    byte[] sig = SshString.readValue(in);

    return new SshMsgKexDhReply(key, f, sig);
  }

  private final byte[] serverHostKey;
  private final BigInteger serverDhValue;
  private final byte[] signature;

  public SshMsgKexDhReply(byte[] serverHostKey, BigInteger serverDhValue, byte[] signature) {
    super(TYPE);
    ArgChecks.checkNotNull(serverHostKey);
    ArgChecks.checkNotNull(serverDhValue);
    ArgChecks.checkNotNull(signature);

    this.serverHostKey = serverHostKey;
    this.serverDhValue = serverDhValue;
    this.signature = signature;
  }

  public byte[] getServerHostKey() {
    return serverHostKey;
  }

  public BigInteger getF() {
    return serverDhValue;
  }

  public byte[] getSignature() {
    return signature;
  }

  @Override
  public void writeTo(OutputStream out)
      throws IOException {
    super.writeTo(out);

    SshString.writeValue(serverHostKey, out);
    SshMpint.writeBigIntegerTo(serverDhValue, out);
    SshString.writeValue(signature, out);
  }

  @Override
  public String toString() {
    // Only f appears in the text; the host key and signature bytes are left out.
    StringBuffer buffer = new StringBuffer();

    buffer.append(TO_STRING_PARTS[0]);
    buffer.append(TO_STRING_PARTS[1]).append(serverDhValue);

    return buffer.toString();
  }

  // Strings are stored XOR-masked with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    // As in the init message, index mod 5 picks the mask, here with different key values.
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 90;
          break;
        case 1:
          mask = 96;
          break;
        case 2:
          mask = 80;
          break;
        case 3:
          mask = 80;
          break;
        default:
          mask = 44;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    return new String(chars).intern();
  }

}
