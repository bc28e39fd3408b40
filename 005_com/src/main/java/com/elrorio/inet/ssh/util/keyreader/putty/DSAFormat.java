package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends PuttyFormat {
    private static final String[] strings;private static final String formatName;private static final String algorithmName;
    @Override
    protected KeyPair keyPairFor(byte[] publicKeyBlob, byte[] privateKeyBlob) throws Exception {
        DSAPublicKeySpec publicSpec = restorePublicKeySpec(publicKeyBlob);
        DSAPrivateKeySpec privateSpec = restorePrivateKeySpec(privateKeyBlob, publicSpec);
        return new KeyPairSpec(strings[0], publicSpec, privateSpec).toKeyPair();
    }

    @Override
    protected String sshAlgorithm() {
        return strings[1];
    }

    protected DSAPublicKeySpec restorePublicKeySpec(byte[] publicKeyBlob) throws IOException {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(publicKeyBlob));
        String type = dataReader.readString();
        String expectedPublicKeyType = strings[2];
        ArgChecks.checkArgument(expectedPublicKeyType.equalsIgnoreCase(type), strings[4]);
        BigInteger p = dataReader.readMpint();
        BigInteger q = dataReader.readMpint();
        BigInteger g = dataReader.readMpint();
        BigInteger y = dataReader.readMpint();
        return new DSAPublicKeySpec(y, p, q, g);
    }

    protected DSAPrivateKeySpec restorePrivateKeySpec(byte[] privateKeyBlob, DSAPublicKeySpec publicKeySpec) throws IOException {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(privateKeyBlob));
        BigInteger x = dataReader.readMpint();
        return new DSAPrivateKeySpec(x, publicKeySpec.getP(), publicKeySpec.getQ(), publicKeySpec.getG());
    }

    static {
        // Decodes the string table from two runs of length-prefixed segments
        String[] decoded = new String[5];
        int count = 0;
        String[] sources = {"", ""};
        for (int pass = 0; pass < 2; pass++) {
            String encoded = sources[pass];
            int segmentLength = '\u0003';
            int seed = pass == 0 ? 46 : 123;
            int position = 0;
            while (true) {
                char[] chars = encoded.substring(position, Math.min(position + segmentLength, encoded.length())).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 81;
                            break;
                        case 1:
                            mask = 72;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 11;
                            break;
                        case 5:
                            mask = 86;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += segmentLength;
                if (position >= encoded.length()) {
                    break;
                }
                segmentLength = encoded.charAt(position);
                position++;
            }
        }
        strings = decoded;
        formatName = strings[3];
        algorithmName = strings[2];
    }
}
