/*
 * Turns a record's key-pair data into a pair of RSA public and private key specs. restoreKeyPair
 * unwraps one length-prefixed blob with DataReader and reads three multi-precision integers from
 * it, and both specs share the modulus.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

  private static final String algorithmName = unmask("");

  // Restores a string kept in masked form.
  private static String unmask(String masked) {
    char[] chars = masked.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 21;
          break;
        case 1:
          mask = 32;
          break;
        case 2:
          mask = 52;
          break;
        case 3:
          mask = 85;
          break;
        default:
          mask = 125;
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
    // Read on entry, so the assignment at the end sets the shared flag to the opposite of this
    // entry value, not of the flag's current value.
    boolean flag = SSHComFormat.controlFlag;
    DataReader keyBlob = new DataReader(new ByteArrayInputStream(
      impl.getKeyPairData()));
    DataReader dr2 = 
      new DataReader(new ByteArrayInputStream(keyBlob.readStringAsByteArray()));

    // The read order is fixed as public exponent, private exponent, then modulus, while the spec
    // constructors take the modulus first.
    BigInteger e = dr2.readMpint();
    BigInteger d = dr2.readMpint();
    BigInteger n = dr2.readMpint();
    KeyPairSpec spec = new KeyPairSpec(algorithmName, new RSAPublicKeySpec(n, e),
      new RSAPrivateKeySpec(n, d));
    if (ArgChecks.controlFlag) {
      SSHComFormat.controlFlag = !flag;
    }
    return spec;
  }
}
