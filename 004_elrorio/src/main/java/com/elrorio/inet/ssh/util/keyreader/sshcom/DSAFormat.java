/*
 * Rebuilds a DSA key pair from a Record. restoreKeyPair reads one length-prefixed blob from the
 * record's key-pair bytes and takes six mpints from it. It skips the first and uses the rest as p,
 * g, q, y and x to build public and private DSA specs that share the same domain parameters. The
 * KeyPairSpec carries the name that getAlgorithm returns.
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

    private static final String algorithm;

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record keyBundle) throws IOException {
        int controlFlag = SSHComFormat.controlFlag;
        KeyPairSpec result = null;
        // The key-pair bytes hold one length-prefixed string, so this outer reader only removes
        // that prefix and the inner reader walks the mpints.
        DataReader reader = new DataReader(new ByteArrayInputStream(keyBundle
            .getKeyPairData()));
        DataReader data = new DataReader(new ByteArrayInputStream(reader
            .readStringAsByteArray()));
        data.readMpint(); // the leading value is not used
        BigInteger p = data.readMpint();
        BigInteger g = data.readMpint();
        // The blob stores g before q, but both spec constructors take p, q, g, so the arguments
        // below are reordered.
        BigInteger q = data.readMpint();
        BigInteger y = data.readMpint();
        BigInteger x = data.readMpint();

        result = new KeyPairSpec(
            algorithm,
            new DSAPublicKeySpec(y, p, q, g),
            new DSAPrivateKeySpec(x, p, q, g));

        if (controlFlag != 0) {
            ArgChecks.guard++;
        }
        return result;
    }

    // decodes the string constant
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            char key;
            if (index % 5 == 0) key = '&';
            else if (index % 5 == 1) key = 'f';
            else if (index % 5 == 2) key = 'q';
            else if (index % 5 == 3) key = 'H';
            else key = '+';
            chars[index] = (char) (chars[index] ^ key);
        }
        algorithm = (new String(chars)).intern();
    }
}
