package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

public class Record {
    private static final String[] strings;public static final String NO_ENCRYPTION;
    private final String algorithm;
    private final String procType;
    private final String encryptionAlgorithm;
    private final byte[] iv;
    private final byte[] keyPairData;

    public Record(String algorithm, String procType, String encryptionAlgorithm, byte[] iv, byte[] keyPairData) {
        ArgChecks.checkNotEmpty(algorithm);
        ArgChecks.checkNotNull(procType);
        ArgChecks.checkNotEmpty(encryptionAlgorithm);
        ArgChecks.checkNotNull(iv);
        ArgChecks.checkNotNull(keyPairData);
        this.algorithm = algorithm;
        this.procType = procType;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.iv = iv.clone();
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getProcType() {
        return procType;
    }

    public boolean isEncrypted() {
        String[] flags = OpenSshNewFormat.getStrings();
        boolean expr = encryptionAlgorithm.equalsIgnoreCase(strings[4]);
        if (flags != null) {
            return !expr;
        }
        return expr;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public byte[] getIv() {
        return iv.clone();
    }

    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        String[] flags = OpenSshNewFormat.getStrings();
        CipherFactory expr = cipherFactory;
        if (flags != null) {
            ArgChecks.checkNotNull(expr);
            ArgChecks.checkNotNull(keyFactory);
            if (!isEncrypted()) {
                return this;
            }
            expr = cipherFactory;
        }
        try {
            byte[] rawKeyPairData = expr.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, procType, strings[1], iv, rawKeyPairData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String algorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        ArgChecks.checkNotEmpty(algorithm);
        ArgChecks.checkNotNull(cipherFactory);
        ArgChecks.checkNotNull(keyFactory);

        try {
            byte[] encryptedKeyPairData = cipherFactory.createEncipher(algorithm, keyFactory).doFinal(keyPairData);
            return new Record(this.algorithm, procType, algorithm, iv, encryptedKeyPairData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        String[] flags = OpenSshNewFormat.getStrings();
        String encryptionInfo = strings[0];
        StringBuilder result = new StringBuilder().append(this.algorithm);
        if (flags == null) {
            return result.append(encryptionInfo).toString();
        }
        result.append(encryptionInfo);
        encryptionInfo = isEncrypted() ? strings[2] : strings[3];
        return result.append(encryptionInfo).toString();
    }

    static {
        // Decodes the string table from two runs of length-prefixed segments
        String[] decoded = new String[5];
        int count = 0;
        String[] sources = {"", ""};
        for (int pass = 0; pass < 2; pass++) {
            String encoded = sources[pass];
            int segmentLength = pass == 0 ? '\u000b' : '\u0005';
            int seed = pass == 0 ? 123 : 13;
            int position = 0;
            while (true) {
                char[] chars = encoded.substring(position, Math.min(position + segmentLength, encoded.length())).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 4;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 112;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 4;
                            break;
                        case 5:
                            mask = 124;
                            break;
                        default:
                            mask = 122;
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
        NO_ENCRYPTION = strings[1];
    }
}
