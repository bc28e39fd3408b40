/*
 * Turns a record's key-pair data into a pair of DSA public and private key specs. restoreKeyPair
 * unwraps one length-prefixed blob with DataReader and then reads multi-precision integers from it
 * in a fixed order. Both specs share p, q and g, and the KeyPairSpec carries the same name that
 * getAlgorithm returns.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

  private static final String algorithmName = unmask("");

  // Restores a string kept in masked form.
  private static String unmask(String masked) {
    char[] chars = masked.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      // The mask repeats every five characters, so index 7 takes case 2 because 7 % 5 = 2.
      switch (index % 5) {
        case 0:
          mask = 35;
          break;
        case 1:
          mask = 14;
          break;
        case 2:
          mask = 83;
          break;
        case 3:
          mask = 20;
          break;
        default:
          mask = 126;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    return new String(chars).intern();
  }

  @Override
  protected String getAlgorithm() {
    return algorithmName;
  }

  @Override
  protected KeyPairSpec restoreKeyPair(Record impl) throws IOException {
    // The shared flag is read on entry, before any parsing, so the toggle at the end depends on
    // this entry value.
    boolean flag = SSHComFormat.controlFlag;
    DataReader keyBlob = new DataReader(new ByteArrayInputStream(
      impl.getKeyPairData()));
    DataReader dr2 = new DataReader(new ByteArrayInputStream(
      keyBlob.readStringAsByteArray()));

    dr2.readMpint(); // leading value, not used

    // Values must be read as p, g, q, then public y and private x, and a blob that ends early
    // makes readMpint throw an IOException.
    BigInteger p = dr2.readMpint();
    BigInteger g = dr2.readMpint();
    BigInteger q = dr2.readMpint();
    BigInteger y = dr2.readMpint();
    BigInteger x = dr2.readMpint();
    // The DSA spec constructors take (y or x, p, q, g), so q and g are passed in the reverse of
    // their read order.
    KeyPairSpec spec = new KeyPairSpec(algorithmName, 
      new DSAPublicKeySpec(y, p, q, g),
      new DSAPrivateKeySpec(x, p, q, g));
    if (flag) {
      ArgChecks.controlFlag = !ArgChecks.controlFlag;
    }
    return spec;
  }
}
