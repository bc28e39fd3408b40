package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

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
                        mask = 53;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                arr[k] = (char) (arr[k] ^ (2 ^ mask));
            }
            decoded[index++] = new String(arr).intern();
            if ( (offset += chunkLength) >= encodedLength ) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        strings = decoded;
        algorithm = strings[1];
    }

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        DataReader public_and_private_reader = new DataReader(new ByteArrayInputStream(reader.readStringAsByteArray()));

        BigInteger publicExponent = public_and_private_reader.readMpint();
        Message[] messages = getMessages();
        BigInteger privateExponent = public_and_private_reader.readMpint();
        BigInteger modulus = public_and_private_reader.readMpint();

        KeyPairSpec keyPairSpec = new KeyPairSpec(strings[0],
                new RSAPublicKeySpec(modulus, publicExponent),
                new RSAPrivateKeySpec(modulus, privateExponent));

        if ( Message.getStateTag() == null ) {
            setMessages(new Message[2]);
        }

        return keyPairSpec;
    }
}
