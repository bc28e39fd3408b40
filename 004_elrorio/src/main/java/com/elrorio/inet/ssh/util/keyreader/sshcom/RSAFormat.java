/*
 * Rebuilds an RSA key pair from a Record. It unwraps the length-prefixed blob inside the record's
 * key-pair bytes and reads three mpints in the order e, d, n. It pairs n with e for the public
 * spec and n with d for the private one. Only the modulus and the two exponents are read, so the
 * private spec has no CRT values.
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

    private static final String algorithm;

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record keyBundle) throws IOException {
        int controlFlag = SSHComFormat.controlFlag;
        KeyPairSpec result = null;
        DataReader reader =
            new DataReader(
                new ByteArrayInputStream(keyBundle.getKeyPairData()));
        // The key-pair bytes wrap one length-prefixed string, so the outer reader strips that
        // prefix and this inner reader reads the numbers.
        DataReader data =
            new DataReader(
                new ByteArrayInputStream(reader.readStringAsByteArray()));
        // The order is fixed as e, d, n; nothing checks the values, so a blob laid out otherwise
        // yields mismatched specs without an error.
        BigInteger e = data.readMpint();
        BigInteger d = data.readMpint();
        BigInteger n = data.readMpint();

        result = new KeyPairSpec(
            algorithm,
            new RSAPublicKeySpec(n, e),
            new RSAPrivateKeySpec(n, d));

        if (ArgChecks.guard != 0) {
            SSHComFormat.controlFlag = controlFlag + 1;
        }

        return result;
    }

    // decodes the string constant
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            char key;
            if (index % 5 == 0) key = '\u001c';
            else if (index % 5 == 1) key = 'H';
            else if (index % 5 == 2) key = '5';
            else if (index % 5 == 3) key = 'f';
            else key = '\u0016';
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning lets equal strings share one instance.
        algorithm = (new String(chars)).intern();
    }
}
