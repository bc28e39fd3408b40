package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.LongCounter;
import com.elrorio.util.ArgChecks;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {
    private static final String[] strings;private static final String algorithm;
    private static final int digestLength = 20;

    private final byte[] passphraseBytes;

    public KeyFactory(String passphrase) {
        ArgChecks.checkNotNull(passphrase);
        this.passphraseBytes = passphrase.getBytes(StandardCharsets.UTF_8);
    }

    public String getPassphrase() {
        return new String(passphraseBytes, StandardCharsets.UTF_8);
    }

    @Override
    public Key createKey(String algorithm, int size) {
        Message[] messages = Record.getMessages();
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[2]);
            byte[] bytes = new byte[paddedLength(size)];
            ByteArrayDataWriter dataWriter = new ByteArrayDataWriter();
            LongCounter longCounter = new LongCounter(0L, Integer.MAX_VALUE);
            for (int i = 0; i <= bytes.length - digestLength; i += digestLength) {
                dataWriter.writeInt((int) longCounter.takeMin());
                digest.update(dataWriter.toByteArray());
                digest.update(passphraseBytes);
                System.arraycopy(digest.digest(), 0, bytes, i, digestLength);
                if (messages == null) {
                    break;
                }
            }
            return new SecretKeySpec(bytes, 0, size, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] createIv(int length) {
        ArgChecks.checkAtLeast(length, 0L, strings[1]);
        return new byte[length];
    }

    private int paddedLength(int size) {
        Message[] messages = Record.getMessages();
        if (messages != null) {
            size = size > digestLength ? size : digestLength;
        }
        if (messages == null) {
            return size % digestLength;
        }
        return size % digestLength == 0 ? size : size + digestLength - size % digestLength;
    }

    static {
        // Decodes the string table from a run of length-prefixed segments
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int segmentLength = '\u0004';
        int position = 0;
        while (true) {
            char[] chars = encoded.substring(position, Math.min(position + segmentLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (28 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position >= encoded.length()) {
                break;
            }
            segmentLength = encoded.charAt(position);
            position++;
        }
        strings = decoded;
        algorithm = strings[0];
    }
}
