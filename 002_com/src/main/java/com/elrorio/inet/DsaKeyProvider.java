/*
 * Builds a DSA key pair from a sealed message. The payload holds a nested byte block, and inside
 * that block is a run of big integers read in a fixed order. The first integer is discarded, then
 * p, g, q, y and x are read. These are combined into a public spec with y and a private spec with
 * x, both sharing p, q and g. getKeyType and the resulting pair both use the static algorithmName.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyProvider extends KeyPairParser {

  protected String getKeyType() {
    return algorithmName;
  }

  protected DsaKeyPair toKeyPair(SealedMessage sealed) throws IOException {
    int devilSmiles = KeyPairParser.loopBreak;

    DataReader2 reader = new DataReader2(new ByteArrayInputStream(sealed.getPayload()));
    // The first byte block of the payload is itself parsed as the key data.
    DataReader2 txtReader = new DataReader2(new ByteArrayInputStream(reader.readBytes()));

    txtReader.readBigInteger(); // leading value is skipped
    // The stream order is p, g, q, while the spec constructors take p, q, g. Swapping any of these
    // reads would give wrong keys without any error.
    BigInteger p = txtReader.readBigInteger();
    BigInteger g = txtReader.readBigInteger();
    BigInteger q = txtReader.readBigInteger();
    BigInteger y = txtReader.readBigInteger();
    BigInteger x = txtReader.readBigInteger();

    DSAPublicKeySpec publicSpec = new DSAPublicKeySpec(y, p, q, g);
    DSAPrivateKeySpec privateSpec = new DSAPrivateKeySpec(x, p, q, g);

    DsaKeyPair txtKeyPair = new DsaKeyPair(algorithmName, publicSpec, privateSpec);

    if (devilSmiles != 0) {
      Event.toggle = !Event.toggle;
    }

    return txtKeyPair;
  }

  private static final String algorithmName;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) 'n');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      s[i] = (char) (s[i] ^ "ZK\035ln".charAt(i % 5));
    }
    return new String(s).intern();
  }

  static {
    algorithmName = xorToString(toCharArrayXor(""));
  }
}
