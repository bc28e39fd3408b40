package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final int BLOCK_SIZE = 16;
    private static final String algorithm;

    private final byte[] passphraseBytes;

    static private final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[3];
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
                        mask = 73;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                arr[k] = (char) (arr[k] ^ (44 ^ mask));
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

    public KeyFactory(String passphrase) {
        ArgChecks.checkNotNull((Object) passphrase);
        this.passphraseBytes = passphrase.getBytes(StandardCharsets.UTF_8);
    }

    public String getPassphrase() {
        return new String(passphraseBytes, StandardCharsets.UTF_8);
    }

    @Override
    public Key createKey(String cipherAlgorithm, int keySize) {
        Message[] messages = SSHComFormat.getMessages();
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[0]);
            int keyLength = paddedLength(keySize);
            byte[] keyBuffer = new byte[keyLength];
            for ( int offset = 0; offset <= keyBuffer.length - BLOCK_SIZE; offset += BLOCK_SIZE ) {
                digest.update(passphraseBytes);
                digest.update(keyBuffer, 0, offset);
                System.arraycopy(digest.digest(), 0, keyBuffer, offset, BLOCK_SIZE);
                if ( messages == null ) {
                    break;
                }
            }

            return new SecretKeySpec(keyBuffer, 0, keySize, cipherAlgorithm);
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    @Override
    public byte[] createIv(int ivSize) {
        ArgChecks.checkNotLessThan(ivSize, 0L, strings[2]);
        return new byte[ivSize];
    }

    // Rounds the length up to a whole number of blocks, at least one block.
    private int paddedLength(int length) {
        Message[] messages = SSHComFormat.getMessages();
        try {
            int desired = length;
            if ( messages != null ) {
                desired = desired > BLOCK_SIZE ? length : BLOCK_SIZE;
            }

            int padLength = desired % BLOCK_SIZE;
            if ( messages == null ) {
                return padLength;
            }

            return padLength != 0 ? desired + (BLOCK_SIZE - padLength) : desired;
        } catch (RuntimeException re) {
            throw passThrough(re);
        }
    }

    static private RuntimeException passThrough(RuntimeException re) {
        return re;
    }
}
