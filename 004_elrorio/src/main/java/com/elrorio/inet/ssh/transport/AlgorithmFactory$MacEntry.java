package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.mac.NullMac;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AlgorithmFactory$MacEntry {
    public final String javaAlgorithm;
    public final int keyLength;
    final AlgorithmFactory factory;
    private static final String nullAlgorithm;

    public AlgorithmFactory$MacEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
        this.factory = factory;
        this.javaAlgorithm = javaAlgorithm;
        this.keyLength = keyLength;
    }

    public Mac createMac(byte[] key) throws TransportException {
        if (javaAlgorithm.equals(nullAlgorithm)) {
            return new NullMac();
        }

        try {
            Mac mac;

            if (AlgorithmFactory.providerOf(factory) != null) {
                mac = Mac.getInstance(javaAlgorithm,
                        AlgorithmFactory.providerOf(factory));
            } else {
                mac = Mac.getInstance(javaAlgorithm);
            }

            initMac(mac, key);

            return mac;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    private void initMac(Mac mac, byte[] key) throws Exception {
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
    }

    static {
        char[] chars = "".toCharArray();

        for (int i = 0, n = chars.length; i < n; i++) {
            int decodeIdx = i % 5;

            chars[i] = (char) (chars[i] ^ (decodeIdx == 0 ? 117
                    : (decodeIdx == 1 ? 6
                    : (decodeIdx == 2 ? 116
                    : (decodeIdx == 3 ? 88 : 92)))));
        }

        nullAlgorithm = new String(chars).intern();
    }
}
