/*
 * Models the key-exchange init message of type 30, which carries one public value as an mpint.
 * readFrom parses only that value, while writeTo emits the Message header through the superclass
 * and then the value. Reading therefore expects the stream to be positioned past that header
 * already.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit
    extends Message {

  public static final int TYPE = 30;
  private final BigInteger publicValue;
  private static final String TO_STRING_PREFIX = decode("");

  public static SshMsgKexDhInit readFrom(InputStream in)
      throws IOException {
    ArgChecks.checkNotNull(in);
    BigInteger e = SshMpint.readBigIntegerFrom(in);

    return new SshMsgKexDhInit(e);
  }

  public SshMsgKexDhInit(BigInteger publicValue) {
    super(TYPE);
    ArgChecks.checkNotNull(publicValue);
    this.publicValue = publicValue;
  }

  public BigInteger getE() {
    return publicValue;
  }

  @Override
  public void writeTo(OutputStream out)
      throws IOException {
    // The header has to come first; the mpint that follows is the same encoding readFrom consumes.
    super.writeTo(out);
    SshMpint.writeBigIntegerTo(publicValue, out);
  }

  @Override
  public String toString() {
    return TO_STRING_PREFIX + publicValue;
  }

  // Strings are stored XOR-masked with a repeating five-value key.
  private static String decode(String encoded) {
    // Each character is XORed with the key entry picked by its index mod 5, so index 7 falls to
    // case 2 and uses 49.
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 47;
          break;
        case 1:
          mask = 111;
          break;
        case 2:
          mask = 49;
          break;
        case 3:
          mask = 109;
          break;
        default:
          mask = 65;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    return new String(chars).intern();
  }

}
