/*
 * Converts DSA keys and signatures between the SSH wire form and the Java security API. A public
 * key blob is the algorithm name string followed by p, q, g and y as mpints; getKeyFrom parses it
 * and format writes it in that same order. sign turns the JCA's DER signature into an SSH blob of
 * the algorithm name and a 40-byte r||s value, and getSignatureFrom does the reverse. A received
 * SSH signature must therefore pass through getSignatureFrom before verifySignature, which takes
 * DER.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DSSKeyFormat
    extends KeyFormat {

  private static final String signatureAlgorithm = decode("");
  public static final String ALGORITHM = decode("");
  public static final String JAVA_ALGORITHM = decode("");
  /**
   * r and s each fill exactly 20 bytes of the SSH signature value; sign shadows these names with
   * local DER lengths.
   */
  private static final int rLength = 20;
  private static final int sLength = 20;
  private static final String CHARSET_NAME = decode("");
  private static final String ALGORITHM_MISMATCH_MESSAGE = decode("");
  private static final String INVALID_SIGNATURE_MESSAGE = decode("");
  private static final String KEY_TYPE_MESSAGE = decode("");

  public DSSKeyFormat() {
    super(ALGORITHM);
  }

  @Override
  public PublicKey getKeyFrom(byte[] key)
      throws KeyFormatException {
    ArgChecks.checkNotNull(key);

    ByteArrayInputStream in = new ByteArrayInputStream(key);

    try {
      // The leading string must name this algorithm; a mismatch, like any other exception in the
      // try, is rethrown as KeyFormatException.
      ArgChecks.checkArgument(new String(SshString.readValue(in), CHARSET_NAME).equals(ALGORITHM), ALGORITHM_MISMATCH_MESSAGE);

      BigInteger p = SshMpint.readBigIntegerFrom(in);
      BigInteger q = SshMpint.readBigIntegerFrom(in);
      BigInteger g = SshMpint.readBigIntegerFrom(in);
      BigInteger y = SshMpint.readBigIntegerFrom(in);

      DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);

      return KeyFactory.getInstance(JAVA_ALGORITHM).generatePublic(spec);
    } catch (Exception ex) {
      throw new KeyFormatException(ex);
    }
  }

  @Override
  public byte[] format(PublicKey key)
      throws KeyFormatException {
    // This check sits outside the try, so a non-DSA key is reported by ArgChecks directly rather
    // than wrapped.
    ArgChecks.checkArgument(key instanceof DSAPublicKey, KEY_TYPE_MESSAGE);

    DSAPublicKey dsaKey = (DSAPublicKey) key;
    DSAParams params = dsaKey.getParams();

    ByteArrayOutputStream out = new ByteArrayOutputStream();

    try {
      SshString.writeValue(ALGORITHM.getBytes(CHARSET_NAME), out);
      SshMpint.writeBigIntegerTo(params.getP(), out);
      SshMpint.writeBigIntegerTo(params.getQ(), out);
      SshMpint.writeBigIntegerTo(params.getG(), out);
      SshMpint.writeBigIntegerTo(dsaKey.getY(), out);

      return out.toByteArray();
    } catch (Exception ex) {
      throw new KeyFormatException(ex);
    }
  }

  @Override
  public byte[] getSignatureFrom(byte[] signature)
      throws KeyFormatException {
    ArgChecks.checkNotNull(signature);
    ByteArrayInputStream in = new ByteArrayInputStream(signature);

    try {
      ArgChecks.checkArgument(new String(SshString.readValue(in), CHARSET_NAME).equals(ALGORITHM), ALGORITHM_MISMATCH_MESSAGE);

      byte[] sigValue = SshString.readValue(in);
      // Bytes 0 to 19 of the value become r and bytes 20 to 39 become s, each reshaped into a
      // minimal positive DER integer.
      byte[] r = toPositiveBytes(sigValue, 0, rLength);
      byte[] s = toPositiveBytes(sigValue, rLength, sLength);

      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // This starts the DER SEQUENCE, whose length counts both integers plus one tag and one
      // length byte for each. With a 21-byte r and a 20-byte s the length is 45, and the largest
      // case, 21 and 21, gives 46, so one length byte is enough.
      out.write(0x30);
      out.write(r.length + s.length + 2 * 2);
      out.write(0x2);
      out.write(r.length);
      out.write(r);
      out.write(0x2);
      out.write(s.length);
      out.write(s);

      return out.toByteArray();
    } catch (Exception ex) {
      throw new KeyFormatException(ex);
    }
  }

  @Override
  public byte[] sign(byte[] input, PrivateKey key)
      throws KeyFormatException {

    ArgChecks.checkNotNull(input);
    ArgChecks.checkNotNull(key);

    ByteArrayOutputStream out = new ByteArrayOutputStream();

    try {
      Signature sig = Signature.getInstance(signatureAlgorithm);

      sig.initSign(key);
      sig.update(input);

      byte[] result = sig.sign();

      // Java's DER format needs to be converted to SSH's
      int index = 3;
      // Bytes 0 to 2 of the DER output are the SEQUENCE tag, its length and r's INTEGER tag, so
      // index 3 holds r's length.
      int rLength = result[index];
      byte[] r = padTo(result, index + 1, rLength, 20);
      // s's tag follows the r bytes at 4 + rLength, so its length sits at 5 + rLength and its
      // bytes start at 6 + rLength. For a 21-byte r these positions are 25, 26 and 27.
      int sLength = result[index + 1 + rLength + 1];
      byte[] s = padTo(result, index + 2 + rLength + 1, sLength, 20);

      // r followed by s, 20 bytes each, forms the 40-byte value that getSignatureFrom splits apart
      // again.
      byte[] composite = new byte[r.length + s.length];
      System.arraycopy(r, 0, composite, 0, r.length);
      System.arraycopy(s, 0, composite, r.length, s.length);

      SshString.writeValue(ALGORITHM.getBytes(CHARSET_NAME), out);
      SshString.writeValue(composite, out);

      return out.toByteArray();
    } catch (Exception ex) {
      throw new KeyFormatException(ex);
    }
  }

  @Override
  public void verifySignature(byte[] signature, byte[] unsignedBytes, PublicKey key)
      throws KeyFormatException {
    try {
      // signature must already be in DER form, as getSignatureFrom produces it.
      Signature sig = Signature.getInstance(signatureAlgorithm);

      sig.initVerify(key);
      sig.update(unsignedBytes);

      if (!sig.verify(signature))
        throw new KeyFormatException(INVALID_SIGNATURE_MESSAGE);
    } catch (Exception ex) {
      throw new KeyFormatException(ex);
    }
  }

  @Override
  public KeyPair generateKeyPair()
      throws KeyFormatException {
    try {
      return KeyPairGenerator.getInstance(JAVA_ALGORITHM).generateKeyPair();
    } catch (Exception ex) {
      throw new KeyFormatException(ex);
    }
  }

  private byte[] toPositiveBytes(byte b[], int start, int numOfBytes) {
    // Leading zero bytes are skipped, so 20 bytes starting 00 00 85 leave 18 bytes starting at
    // 0x85.
    while (numOfBytes > 0 && b[start] == 0) {
      numOfBytes--;
      start++;
    }
    // A first byte with its high bit set reads as negative, so a zero byte is prepended to keep
    // the integer positive. 0x85 followed by 17 more bytes therefore yields a 19-byte array
    // starting 00 85.
    int len = b[start] <= 0 ? numOfBytes + 1 : numOfBytes;
    int newStart = b[start] <= 0 ? 1 : 0;
    byte[] ret = new byte[len];
    System.arraycopy(b, start, ret, newStart, numOfBytes);
    return ret;
  }

  private byte[] padTo(byte bytes[], int offset, int length, int paddedLength) {
    // Extra leading bytes are dropped, such as the sign byte of a 21-byte DER r.
    while (length > paddedLength) {
      offset++;
      length--;
    }
    byte[] output = new byte[paddedLength];
    // Shorter values are right-aligned with zeros on the left, so a 19-byte s lands in positions 1
    // to 19.
    System.arraycopy(bytes, offset, output, paddedLength - length, length);
    return output;
  }

  // Strings are stored XOR-masked with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 11;
          break;
        case 1:
          mask = 67;
          break;
        case 2:
          mask = 122;
          break;
        case 3:
          mask = 64;
          break;
        default:
          mask = 15;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    return new String(chars).intern();
  }

}
