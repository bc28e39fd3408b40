package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA Putty key format
 */
public class RSAFormat extends PuttyFormat {

    private static final String primaryName;
    private static final String[] LOOKUP_STRINGS2;
    private static final String secondaryName;

    // Decodes the lookup strings.
    static {
        String[] lookupStrings2 = new String[5];
        int count = 0;
        String str = "";
        int length = str.length();
        char chunkLength = '\u0018';
        int key = 41;
        boolean secondPart = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = str.substring(position, Math.min(position + chunkLength, str.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            lookupStrings2[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = str.charAt(position);
                continue;
            }
            if (secondPart) {
                LOOKUP_STRINGS2 = lookupStrings2;
                secondaryName = LOOKUP_STRINGS2[2];
                primaryName = LOOKUP_STRINGS2[4];
                break;
            }
            str = "";
            length = str.length();
            chunkLength = '\u0007';
            key = 85;
            secondPart = true;
            position = -1;
        }
    }

    @Override
    protected KeyPair keyPairFor(byte[] bArr, byte[] bArr2) throws Exception {
        RSAPublicKeySpec parsePublicKey = parsePublicKey(bArr);
        return new KeyPairSpec(LOOKUP_STRINGS2[1], parsePublicKey, parsePrivateKey(bArr2, parsePublicKey)).toKeyPair();
    }

    @Override // com.elrorio.inet.ssh.util.keyreader.putty.PuttyFormat
    protected String sshAlgorithm() {
        return LOOKUP_STRINGS2[3];
    }

    private RSAPublicKeySpec parsePublicKey(byte[] bArr) throws IOException {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(bArr));
        ArgChecks.checkArgument(secondaryName.equalsIgnoreCase(dataReader.readString()), LOOKUP_STRINGS2[0]);
        BigInteger exponent = dataReader.readMpint();
        BigInteger modulus = dataReader.readMpint();
        return new RSAPublicKeySpec(modulus, exponent);
    }

    private RSAPrivateKeySpec parsePrivateKey(byte[] bArr, RSAPublicKeySpec rSAPublicKeySpec) throws IOException {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(bArr));
        BigInteger readMpint = dataReader.readMpint();
        dataReader.readMpint();
        dataReader.readMpint();
        dataReader.readMpint();
        return new RSAPrivateKeySpec(rSAPublicKeySpec.getModulus(), readMpint);
    }
}
