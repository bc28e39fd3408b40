package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * <p/>
 * DSA key pair format.
 */
public class DSAFormat extends OpenSSHFormat {
    // Constants
    private static final String algorithmName;
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        char chunkLength = '\u0003';
        int offset = -1;
        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 33;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (6 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
        algorithmName = strings[0];
    }

    @Override
    protected String getAlgorithm() {
        return algorithmName;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader dr = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        dr.readByte();
        dr.readLength();  // Skip past length

        dr.readByte();
        dr.readBigInteger();  // Skip past version

        dr.readByte();
        BigInteger p = dr.readBigInteger();

        dr.readByte();
        BigInteger q = dr.readBigInteger();

        dr.readByte();
        BigInteger g = dr.readBigInteger();

        dr.readByte();
        BigInteger Y = dr.readBigInteger();

        dr.readByte();
        BigInteger X = dr.readBigInteger();

        KeyPairSpec spec = new KeyPairSpec(
                strings[1],
                new DSAPublicKeySpec(Y, p, q, g),
                new DSAPrivateKeySpec(X, p, q, g)
        );
        if (Message.getTag() == null) {
            OpenSshNewFormat.setTags(new String[4]);
        }
        return spec;
    }
}
