package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.ArgChecks;

import java.security.Provider;

public class JceMacFactory$Entry {
    public static final JceMacFactory$Entry NONE;
    public final String name;
    public final String algorithm;
    public final Object provider;
    public final int digestLength;
    public final int keyLength;

    public static JceMacFactory$Entry entryFor(String name, String algorithm, String provider, int digestLength, int keyLength) {
        return new JceMacFactory$Entry(name, algorithm, provider, digestLength, keyLength);
    }

    public static JceMacFactory$Entry entryFor(String name, String algorithm, Provider provider, int digestLength, int keyLength) {
        return new JceMacFactory$Entry(name, algorithm, provider, digestLength, keyLength);
    }

    protected JceMacFactory$Entry(String name, String algorithm, Object provider, int digestLength, int keyLength) {
        ArgChecks.notNull((Object) name);
        this.name = name;
        ArgChecks.notNull((Object) algorithm);
        this.algorithm = algorithm;
        this.provider = provider;
        ArgChecks.checkAtLeast(digestLength, 0L, strings[6]);
        this.digestLength = digestLength;
        ArgChecks.checkAtLeast(keyLength, 0L, strings[5]);
        this.keyLength = keyLength;
    }

    public Mac clientToServer(KeyFactory keyFactory) throws MacFactory$OperationException {
        try {
            byte[] keyC2S = keyFactory.integrityKeyClientToServer(this.keyLength);
            return this.createMac(keyC2S);
        } catch (Exception e) {
            throw new MacFactory$OperationException(e);
        }
    }

    public Mac serverToClient(KeyFactory keyFactory) throws MacFactory$OperationException {
        try {
            byte[] keyS2C = keyFactory.integrityKeyServerToClient(this.keyLength);
            return this.createMac(keyS2C);
        } catch (Exception e) {
            throw new MacFactory$OperationException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return sb.append(strings[7]).append(this.name).append('\'').append(strings[1]).append(this.algorithm).append('\'').append(strings[3]).append(this.provider).append('\'').append(strings[4]).append(this.digestLength).append(strings[0]).append(this.keyLength).append('}').toString();
    }

    private Mac createMac(byte[] keyC2S) throws Exception {
        return this.provider instanceof String ? JceMac.macFor(this.algorithm, (String) this.provider, keyC2S, this.digestLength) : (this.provider instanceof Provider ? JceMac.macFor(this.algorithm, (Provider) this.provider, keyC2S, this.digestLength) : JceMac.macFor(this.algorithm, (String) null, keyC2S, this.digestLength));
    }

    private static final String[] strings;

    static {
        // Decodes the string constants in two blocks, the first with key 122 and the second with key 3
        String[] decoded = new String[8];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\f';
        int position = -1;
        int key = 122;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0012';
            position = -1;
            key = 3;
            secondBlock = true;
        }
        strings = decoded;
        NONE = new JceMacFactory$Entry$1(strings[2], "", null, 1, 1);
    }
}
