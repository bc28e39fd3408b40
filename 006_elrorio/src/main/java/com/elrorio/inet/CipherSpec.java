package com.elrorio.inet;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherSpec {
    public String algorithm;
    public int keySize;
    public int blockSize;
    private final SshAlgorithmRegistry provider;
    private static final String[] stringTable = {
            decodeChars(toDecodedChars("")),
            decodeChars(toDecodedChars(""))
    };

    public CipherSpec(SshAlgorithmRegistry provider, String algorithm, int keySize) {
        this.provider = provider;
        this.algorithm = algorithm;
        this.keySize = keySize;
        this.blockSize = this.computeBlockSize();
    }

    public Cipher createCipher(byte[] key, byte[] iv, int mode) throws NetworkException {
        if (this.algorithm.equals(stringTable[1])) {
            return new NullCipher();
        } else {
            try {
                Cipher cipher = SshAlgorithmRegistry.versionOf(provider) == null
                        ? Cipher.getInstance(this.algorithm)
                        : Cipher.getInstance(this.algorithm, SshAlgorithmRegistry.versionOf(provider));
                this.initCipher(cipher, mode, key, iv);
                return cipher;
            } catch (Exception ex) {
                throw new NetworkException(ex);
            }
        }
    }

    private int computeBlockSize() {
        if (this.algorithm.equals(stringTable[1])) {
            return new NullCipher().getBlockSize();
        } else {
            try {
                Cipher e = SshAlgorithmRegistry.versionOf(provider) == null
                        ? Cipher.getInstance(this.algorithm)
                        : Cipher.getInstance(this.algorithm, SshAlgorithmRegistry.versionOf(provider));
                int blockSize = e.getBlockSize();
                return blockSize;
            } catch (Exception ex) {
                throw new IllegalArgumentException(new StringBuffer().append(stringTable[0]).append(this.algorithm).toString());
            }
        }
    }

    private void initCipher(Cipher cipher, int mode, byte[] key, byte[] iv) throws Exception {
        String jceAlgorithm = cipher.getAlgorithm();
        int slash = jceAlgorithm.indexOf(47);
        if (slash > 0) {
            jceAlgorithm = jceAlgorithm.substring(0, slash);
        }
        cipher.init(mode, new SecretKeySpec(key, jceAlgorithm), new IvParameterSpec(iv));
    }

    private static char[] toDecodedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 47); // {"/"}
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93; // {"]"}
                    break;
                case 1:
                    key = 5; // {"\u0005"}
                    break;
                case 2:
                    key = 110; // {"n"}
                    break;
                case 3:
                    key = 109; // {"m"}
                    break;
                default:
                    key = 47; // {"/"}
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
