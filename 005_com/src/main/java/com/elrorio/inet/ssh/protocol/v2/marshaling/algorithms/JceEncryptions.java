package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.security.CryptoProviders;

import java.security.Provider;

/**
 *
 * Common Symmetric Encryption algorithms available with Jce
 *
 */
public class JceEncryptions {

    public static final Entry NONE;

    public static final Entry THREE_DES_CBC;
    public static final Entry THREE_DES_CTR;

    public static final Entry BLOWFISH_CBC;
    public static final Entry BLOWFISH_CTR;

    public static final Entry TWOFISH128_CBC;
    public static final Entry TWOFISH128_CTR;
    public static final Entry TWOFISH192_CBC;
    public static final Entry TWOFISH192_CTR;
    public static final Entry TWOFISH_CBC;
    public static final Entry TWOFISH256_CBC;
    public static final Entry TWOFISH256_CTR;

    public static final Entry AES128_CBC;
    public static final Entry AES128_CTR;
    public static final Entry AES192_CBC;
    public static final Entry AES192_CTR;
    public static final Entry AES256_CBC;
    public static final Entry AES256_CTR;

    public static final Entry SERPENT128_CBC;
    public static final Entry SERPENT128_CTR;
    public static final Entry SERPENT192_CBC;
    public static final Entry SERPENT192_CTR;
    public static final Entry SERPENT256_CBC;
    public static final Entry SERPENT256_CTR;

    public static final Entry IDEA_CBC;
    public static final Entry IDEA_CTR;

    public static final Entry CAST_CBC;
    public static final Entry CAST_CTR;

    public static final Entry ARCFOUR;
    public static final Entry ARCFOUR128;
    public static final Entry ARCFOUR256;

    public static final Entry[] ALL;

    public static final Entry[] FIPS;

    public static JceEncryptionFactory init(JceEncryptionFactory factory, Entry... entries) {
        return init(factory, CryptoProviders.getProviderName(), entries);
    }

    public static JceEncryptionFactory init(JceEncryptionFactory factory, String provider, Entry... entries) {

        ArgChecks[] checks = Mac.OperationException.getChecks();
        for (Entry entry : entries) {
            JceEncryptionFactory result = entry.update(factory, provider);
            if (checks != null) {
                return result;
            }
        }

        return factory;

    }

    public static JceEncryptionFactory init(JceEncryptionFactory factory, Provider provider, Entry... entries) {

        ArgChecks[] checks = Mac.OperationException.getChecks();
        for (Entry entry : entries) {
            JceEncryptionFactory result = entry.update(factory, provider);
            if (checks != null) {
                return result;
            }
        }

        return factory;

    }

    public static JceEncryptionFactory initRequired(JceEncryptionFactory factory) {
        return initRequired(factory, CryptoProviders.getProviderName());
    }

    public static JceEncryptionFactory initRequired(JceEncryptionFactory factory, String provider) {
        return init(factory, provider, THREE_DES_CBC);
    }

    public static JceEncryptionFactory initRequired(JceEncryptionFactory factory, Provider provider) {
        return init(factory, provider, THREE_DES_CBC);
    }

    public static JceEncryptionFactory initRecommended(JceEncryptionFactory factory) {
        return initRecommended(factory, CryptoProviders.getProviderName());
    }

    public static JceEncryptionFactory initRecommended(JceEncryptionFactory factory, String provider) {
        return init(factory, provider,
            AES128_CBC, AES128_CTR, AES192_CTR, AES256_CTR, THREE_DES_CTR
        );
    }

    public static JceEncryptionFactory initRecommended(JceEncryptionFactory factory, Provider provider) {
        return init(factory, provider,
            AES128_CBC, AES128_CTR, AES192_CTR, AES256_CTR, THREE_DES_CTR
        );
    }

    public static JceEncryptionFactory initOptional(JceEncryptionFactory factory) {
        return initOptional(factory, CryptoProviders.getProviderName());
    }

    public static JceEncryptionFactory initOptional(JceEncryptionFactory factory, String provider) {
        return init(
            factory, provider,
                BLOWFISH_CBC, BLOWFISH_CTR,
                TWOFISH_CBC, TWOFISH256_CBC, TWOFISH256_CTR, TWOFISH192_CBC, TWOFISH192_CTR, TWOFISH128_CBC, TWOFISH128_CTR,
                AES256_CBC, AES192_CBC,
                SERPENT256_CBC, SERPENT256_CTR, SERPENT192_CBC, SERPENT192_CTR, SERPENT128_CBC, SERPENT128_CTR,
                IDEA_CBC, IDEA_CTR,
                CAST_CBC, CAST_CTR,
                ARCFOUR256, ARCFOUR128, ARCFOUR
        );
    }

    public static JceEncryptionFactory initOptional(JceEncryptionFactory factory, Provider provider) {
        return init(
            factory, provider,
                BLOWFISH_CBC, BLOWFISH_CTR,
                TWOFISH_CBC, TWOFISH256_CBC, TWOFISH256_CTR, TWOFISH192_CBC, TWOFISH192_CTR, TWOFISH128_CBC, TWOFISH128_CTR,
                AES256_CBC, AES192_CBC,
                SERPENT256_CBC, SERPENT256_CTR, SERPENT192_CBC, SERPENT192_CTR, SERPENT128_CBC, SERPENT128_CTR,
                IDEA_CBC, IDEA_CTR,
                CAST_CBC, CAST_CTR,
                ARCFOUR256, ARCFOUR128, ARCFOUR
        );
    }

    public static JceEncryptionFactory initAll(JceEncryptionFactory factory) {
        factory = initRequired(factory);
        factory = initRecommended(factory);
        factory = initOptional(factory);
        return factory;
    }

    public static JceEncryptionFactory initAllClient(JceEncryptionFactory factory) {
        return initAllClient(factory, CryptoProviders.getProviderName());
    }

    public static JceEncryptionFactory initAllClient(JceEncryptionFactory factory, String provider) {
        Mac.OperationException.getChecks();
        JceEncryptionFactory result = init(
            factory, provider,
                BLOWFISH_CBC,
                AES128_CBC, AES192_CBC, AES256_CBC,
                TWOFISH192_CBC, TWOFISH256_CBC,
                TWOFISH_CBC, SERPENT128_CBC, SERPENT192_CBC, SERPENT256_CBC, CAST_CBC, IDEA_CBC, THREE_DES_CBC, AES128_CTR,
                AES192_CTR, AES256_CTR, BLOWFISH_CTR,
                TWOFISH192_CTR, TWOFISH256_CTR, SERPENT128_CTR, SERPENT192_CTR, SERPENT256_CTR, IDEA_CTR,
                CAST_CTR, THREE_DES_CTR,
                ARCFOUR128, ARCFOUR256, ARCFOUR
        ).set(JceEncryptionFactory.Entry.NONE);

        if (ArgChecks.isEnabled()) {
            Mac.OperationException.setChecks(new ArgChecks[2]);
        }

        return result;
    }

    public static JceEncryptionFactory initAllClient(JceEncryptionFactory factory, Provider provider) {
        ArgChecks[] checks = Mac.OperationException.getChecks();
        JceEncryptionFactory result = init(
            factory, provider,
                BLOWFISH_CBC,
                AES128_CBC, AES192_CBC, AES256_CBC,
                TWOFISH192_CBC, TWOFISH256_CBC,
                TWOFISH_CBC, SERPENT128_CBC, SERPENT192_CBC, SERPENT256_CBC, CAST_CBC, IDEA_CBC, THREE_DES_CBC, AES128_CTR,
                AES192_CTR, AES256_CTR, BLOWFISH_CTR,
                TWOFISH192_CTR, TWOFISH256_CTR, SERPENT128_CTR, SERPENT192_CTR, SERPENT256_CTR, IDEA_CTR,
                CAST_CTR, THREE_DES_CTR,
                ARCFOUR128, ARCFOUR256, ARCFOUR
        ).set(JceEncryptionFactory.Entry.NONE);

        if (checks != null) {
            ArgChecks.setEnabled(ArgChecks.isEnabled());
        }

        return result;
    }

    public static JceEncryptionFactory initFipsClient(JceEncryptionFactory factory) {
        return init(
            factory, CryptoProviders.getProviderName(),
                AES128_CBC,
                AES192_CBC,
                AES256_CBC,
                AES128_CTR,
                AES192_CTR,
                AES256_CTR,
                THREE_DES_CBC,
                THREE_DES_CTR
        );
    }

    // Decodes the string table used by the entries below, then creates the entries.
    static {
        String[] strings = new String[53];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0015';
        int offset = -1;
        outer: while (true) {
            int key = 121;
            offset++;
            String chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (stage) {
                            case 0: {
                                strings[count++] = decoded;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    break;
                                }
                                NONE = new None(strings[45], "", null, 8, 1);
                                THREE_DES_CBC = new Entry(strings[5], strings[26], CryptoProviders.getProviderName(), 8, 24);
                                THREE_DES_CTR = new Entry(strings[25], strings[4], CryptoProviders.getProviderName(), 8, 24);
                                BLOWFISH_CBC = new Entry(strings[10], strings[48], CryptoProviders.getProviderName(), 8, 16);
                                BLOWFISH_CTR = new Entry(strings[11], strings[29], CryptoProviders.getProviderName(), 8, 16);
                                TWOFISH128_CBC = new Entry(strings[19], strings[34], CryptoProviders.getProviderName(), 16, 16);
                                TWOFISH128_CTR = new Entry(strings[30], strings[23], CryptoProviders.getProviderName(), 16, 16);
                                TWOFISH192_CBC = new Entry(strings[38], strings[40], CryptoProviders.getProviderName(), 16, 24);
                                TWOFISH192_CTR = new Entry(strings[46], strings[35], CryptoProviders.getProviderName(), 16, 24);
                                TWOFISH_CBC = new Entry(strings[6], strings[40], CryptoProviders.getProviderName(), 16, 32);
                                TWOFISH256_CBC = new Entry(strings[50], strings[40], CryptoProviders.getProviderName(), 16, 32);
                                TWOFISH256_CTR = new Entry(strings[43], strings[35], CryptoProviders.getProviderName(), 16, 32);
                                AES128_CBC = new Entry(strings[21], strings[32], CryptoProviders.getProviderName(), 16, 16);
                                AES128_CTR = new Entry(strings[44], strings[2], CryptoProviders.getProviderName(), 16, 16);
                                AES192_CBC = new Entry(strings[8], strings[28], CryptoProviders.getProviderName(), 16, 24);
                                AES192_CTR = new Entry(strings[31], strings[42], CryptoProviders.getProviderName(), 16, 24);
                                AES256_CBC = new Entry(strings[24], strings[28], CryptoProviders.getProviderName(), 16, 32);
                                AES256_CTR = new Entry(strings[36], strings[42], CryptoProviders.getProviderName(), 16, 32);
                                SERPENT128_CBC = new Entry(strings[49], strings[13], CryptoProviders.getProviderName(), 16, 16);
                                SERPENT128_CTR = new Entry(strings[20], strings[41], CryptoProviders.getProviderName(), 16, 16);
                                SERPENT192_CBC = new Entry(strings[33], strings[52], CryptoProviders.getProviderName(), 16, 24);
                                SERPENT192_CTR = new Entry(strings[16], strings[0], CryptoProviders.getProviderName(), 16, 24);
                                SERPENT256_CBC = new Entry(strings[51], strings[52], CryptoProviders.getProviderName(), 16, 32);
                                SERPENT256_CTR = new Entry(strings[3], strings[0], CryptoProviders.getProviderName(), 16, 32);
                                IDEA_CBC = new Entry(strings[1], strings[12], CryptoProviders.getProviderName(), 8, 16);
                                IDEA_CTR = new Entry(strings[22], strings[14], CryptoProviders.getProviderName(), 8, 16);
                                CAST_CBC = new Entry(strings[17], strings[7], CryptoProviders.getProviderName(), 8, 16);
                                CAST_CTR = new Entry(strings[37], strings[47], CryptoProviders.getProviderName(), 8, 16);
                                ARCFOUR = new Entry(strings[27], strings[15], CryptoProviders.getProviderName(), 0, 16);
                                ARCFOUR128 = new Entry(strings[9], strings[18], CryptoProviders.getProviderName(), 0, 16);
                                ARCFOUR256 = new Entry(strings[39], strings[18], CryptoProviders.getProviderName(), 0, 32);
                                ALL = new Entry[]{
                                        THREE_DES_CBC,
                                        THREE_DES_CTR,
                                        BLOWFISH_CBC,
                                        BLOWFISH_CTR,
                                        TWOFISH128_CBC,
                                        TWOFISH128_CTR,
                                        TWOFISH192_CBC,
                                        TWOFISH192_CTR,
                                        TWOFISH_CBC,
                                        TWOFISH256_CBC,
                                        TWOFISH256_CTR,
                                        AES128_CBC,
                                        AES128_CTR,
                                        AES192_CBC,
                                        AES192_CTR,
                                        AES256_CBC,
                                        AES256_CTR,
                                        SERPENT128_CBC,
                                        SERPENT128_CTR,
                                        SERPENT192_CBC,
                                        SERPENT192_CTR,
                                        SERPENT256_CBC,
                                        SERPENT256_CTR,
                                        IDEA_CBC,
                                        IDEA_CTR,
                                        CAST_CBC,
                                        CAST_CTR,
                                        ARCFOUR,
                                        ARCFOUR128,
                                        ARCFOUR256
                                };
                                FIPS = new Entry[]{
                                        THREE_DES_CBC,
                                        THREE_DES_CTR,
                                        AES128_CBC,
                                        AES192_CBC,
                                        AES256_CBC,
                                        AES128_CTR,
                                        AES192_CTR,
                                        AES256_CTR
                                };
                                break outer;
                            }
                            default:
                                strings[count++] = decoded;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u000e';
                                offset = -1;
                                break;
                        }
                        key = 87;
                        offset++;
                        chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
                        stage = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 27;
                            break;
                        case 1:
                            mask = 75;
                            break;
                        case 2:
                            mask = 6;
                            break;
                        case 3:
                            mask = 72;
                            break;
                        case 4:
                            mask = 55;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 15;
                            break;
                    }
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    private JceEncryptions() {}


    public static class Entry extends JceEncryptionFactory.Entry {

        public Entry(String name, String algorithm, Object provider, int blockLength, int keyLength) {
            super(name, algorithm, provider, blockLength, keyLength);
        }

        public JceEncryptionFactory update(JceEncryptionFactory factory, String provider) {
            JceEncryptionFactory.Entry entry = JceEncryptionFactory.Entry.entryFor(name, algorithm, provider, blockLength, keyLength);
            return factory.set(entry);
        }

        public JceEncryptionFactory update(JceEncryptionFactory factory, Provider provider) {
            JceEncryptionFactory.Entry entry = JceEncryptionFactory.Entry.entryFor(name, algorithm, provider, blockLength, keyLength);
            return factory.set(entry);
        }
    }

    static final class None extends Entry {

        None(String name, String algorithm, Object provider, int blockLength, int keyLength) {
            super(name, algorithm, provider, blockLength, keyLength);
        }

        @Override
        public JceEncryptionFactory update(JceEncryptionFactory factory, String provider) {
            return factory.set(NONE);
        }

        @Override
        public JceEncryptionFactory update(JceEncryptionFactory factory, Provider provider) {
            return factory.set(NONE);
        }
    }

}
