/*
 * Turns an EncryptedCredential into DSA key specs. The salt bytes carry an algorithm name and the
 * public values p, q, g and y as length-prefixed fields, and the encrypted-data bytes carry the
 * private value x. convert parses the public record first because the private spec reuses its p, q
 * and g, then returns both specs tagged with privateKeyAlgorithm.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyParser3 extends KeyPairDecoder {
  private static final String privateKeyAlgorithm;
  private static final String algorithmName;
  private static final String invalidAlgorithmMessage;

  static {
    algorithmName = decodeString(decodeChars(""));
    privateKeyAlgorithm = decodeString(decodeChars(""));
    invalidAlgorithmMessage = decodeString(decodeChars(""));
  }

  
  
  /**
   * Order matters: parsePrivateKeySpec takes the domain parameters from the public spec parsed
   * first.
   */
  protected KeyPairResult convert(EncryptedCredential input) throws IOException {
    
    DSAPublicKeySpec publicKeySpec = parseRecord(input.getSalt());
    DSAPrivateKeySpec privateKeySpec = parsePrivateKeySpec(input.getEncryptedData(), publicKeySpec);

    return new KeyPairResult(privateKeyAlgorithm, publicKeySpec, privateKeySpec);
  }

  
  protected String getAlgorithm() {
    return algorithmName;  
  }

  
  protected DSAPublicKeySpec parseRecord(byte[] salt) throws IOException {
    LengthPrefixedReader reader
      = new LengthPrefixedReader(new ByteArrayInputStream(salt));

    // The record must start with a name equal, ignoring case, to algorithmName; otherwise
    // Assert.isTrue receives false with invalidAlgorithmMessage.
    Assert.isTrue(algorithmName.equalsIgnoreCase(reader.readString()), invalidAlgorithmMessage);

    // The fields are read in record order p, q, g, y, while DSAPublicKeySpec takes them as y, p,
    // q, g.
    BigInteger p = reader.readBigInteger();
    BigInteger q = reader.readBigInteger();
    BigInteger g = reader.readBigInteger();
    BigInteger y = reader.readBigInteger();
    return new DSAPublicKeySpec(y, p, q, g);
  }

  
  /**
   * The bytes are read as they stand, with x as the first length-prefixed big integer; anything
   * after it is ignored.
   */
  protected DSAPrivateKeySpec parsePrivateKeySpec(byte[] encryptedData, DSAPublicKeySpec publicKeySpec) throws IOException {
    LengthPrefixedReader reader
      = new LengthPrefixedReader(new ByteArrayInputStream(encryptedData));

    BigInteger x = reader.readBigInteger();
    return new DSAPrivateKeySpec(x, publicKeySpec.getP(), publicKeySpec.getQ(), publicKeySpec.getG());
  }

  private static char[] decodeChars(String bytes) {
    char[] bytesChars = bytes.toCharArray();
    if (bytesChars.length == 1) {
      bytesChars[0] ^= 36;
    }
    return bytesChars;
  }

  /**
   * XORs each character with a constant picked by index modulo 5 and interns the result;
   * decodeChars alters only one-character input.
   */
  private static String decodeString(char[] chars) {
    int length = chars.length;
    for (int i = 0; i < length; ++i) {
      switch (i % 5) {
        case 0: {
          chars[i] ^= 40;
          break;
        }
        case 1: {
          chars[i] ^= 2;
          break;
        }
        case 2: {
          chars[i] ^= 72;
          break;
        }
        case 3: {
          chars[i] ^= 51;
          break;
        }
        default: {
          chars[i] ^= 36;
        }
      }
    }
    return new String(chars).intern();
  }
}
