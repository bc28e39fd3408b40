package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

    private static final String algorithm;
    static private final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        while ( true ) {
            offset++;
            char[] arr = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            for ( int k = 0; k < arr.length; k++ ) {
                int mask;
                switch ( k % 7 ) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                arr[k] = (char) (arr[k] ^ (10 ^ mask));
            }
            decoded[index++] = new String(arr).intern();
            if ( (offset += chunkLength) >= encodedLength ) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        strings = decoded;
        algorithm = strings[0];
    }

    @Override
    protected String getAlgorithm() {
        return strings[1];
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        Message[] messages = getMessages();
        DataReader public_and_private_reader = new DataReader(new ByteArrayInputStream(reader.readStringAsByteArray()));

        BigInteger X = public_and_private_reader.readMpint();

        BigInteger p = public_and_private_reader.readMpint();
        BigInteger g = public_and_private_reader.readMpint();
        BigInteger q = public_and_private_reader.readMpint();
        BigInteger y = public_and_private_reader.readMpint();
        BigInteger x = public_and_private_reader.readMpint();

        KeyPairSpec keyPairSpec = new KeyPairSpec(strings[0], new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));

        if ( messages == null ) {
            Message.setStateTag("");
        }

        return keyPairSpec;
    }
}
