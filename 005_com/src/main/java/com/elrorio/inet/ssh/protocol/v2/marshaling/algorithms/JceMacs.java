/*
 * Defines the eight HMAC entries a JceMacFactory can be given and the helpers that register them
 * in groups. A static block fills a text table through decode, then builds each entry from a name
 * and an algorithm string in that table, a digest length and a key length, and collects them into
 * ALL and the six-entry FIPS array. Every init variant folds its entries into the factory by
 * calling Entry.update once per entry and passing the factory each call returns into the next, so
 * callers must keep the returned factory.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

/**
 * Holds only static members; the private constructor stops instances from being made.
 */
public class JceMacs {

    public static final Entry HMAC_SHA1;
    public static final Entry HMAC_SHA1_96;

    public static final Entry HMAC_MD5;
    public static final Entry HMAC_MD5_96;

    public static final Entry HMAC_SHA2_256;
    public static final Entry HMAC_SHA2_256_96;

    public static final Entry HMAC_SHA2_512;
    public static final Entry HMAC_SHA2_512_96;


    public static final Entry[] ALL;

    public static final Entry[] FIPS;

    static {
        // Sixteen slots hold every string the entries use, and the fill gives any slot that decode
        // leaves untouched a non-null value instead of null.
        String[] text = new String[16];
        java.util.Arrays.fill(text, "");
        // The first call returns the next free index, so the second call appends after it rather
        // than overwriting, and the index pairs used below depend on that order.
        int count = decode("", 10, 90, text, 0);
        decode("", 12, 124, text, count);

        // The default provider stored here is not read by update, which builds a fresh factory
        // entry from the provider passed to it.
        HMAC_SHA1 = new Entry(text[13], text[9], SecurityProviders.getDefaultProvider(), 20, 20);
        // The _96 entries keep their full counterpart's key length but set the digest length to
        // 12, here 12 against a key of 20.
        HMAC_SHA1_96 = new Entry(text[14], text[11], SecurityProviders.getDefaultProvider(), 12, 20);

        HMAC_MD5 = new Entry(text[10], text[7], SecurityProviders.getDefaultProvider(), 16, 16);
        HMAC_MD5_96 = new Entry(text[1], text[6], SecurityProviders.getDefaultProvider(), 12, 16);

        HMAC_SHA2_256 = new Entry(text[3], text[15], SecurityProviders.getDefaultProvider(), 32, 32);
        HMAC_SHA2_256_96 = new Entry(text[5], text[2], SecurityProviders.getDefaultProvider(), 12, 32);

        HMAC_SHA2_512 = new Entry(text[12], text[0], SecurityProviders.getDefaultProvider(), 64, 64);
        HMAC_SHA2_512_96 = new Entry(text[8], text[4], SecurityProviders.getDefaultProvider(), 12, 64);

        // ALL lists all eight entries, and FIPS leaves out HMAC_MD5 and HMAC_MD5_96.
        ALL = new Entry[] {
            HMAC_SHA1,
            HMAC_SHA1_96,
            HMAC_MD5,
            HMAC_MD5_96,
            HMAC_SHA2_256,
            HMAC_SHA2_256_96,
            HMAC_SHA2_512,
            HMAC_SHA2_512_96,
        };

        FIPS = new Entry[] {
            HMAC_SHA1,
            HMAC_SHA1_96,
            HMAC_SHA2_256,
            HMAC_SHA2_256_96,
            HMAC_SHA2_512,
            HMAC_SHA2_512_96,
        };
    }

    // Decodes a table of length-prefixed, XOR-masked chunks into out, starting at index count.
    private static int decode(String encoded, int firstLength, int key, String[] out, int count) {
        // Takes a chunk of length chars and XORs each char with key ^ masks[i % 7], where i
        // restarts at 0 for every chunk. It interns the result into out and reads the char just
        // after the chunk as the next chunk's length. With firstLength 10, the first chunk is
        // chars 0 to 9, char 10 holds the next length and the next chunk starts at 11. Math.min
        // lets a short last chunk end the loop, and out must have room for every chunk or the
        // store throws ArrayIndexOutOfBoundsException.
        int[] masks = {113, 87, 89, 127, 116, 97, 111};
        int length = firstLength;
        int position = 0;
        while (true) {
            char[] chars = encoded.substring(position, Math.min(position + length, encoded.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
            }
            out[count++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length()) {
                return count;
            }
            length = encoded.charAt(position++);
        }
    }

    /**
     * Registers the entries with the default provider, and an empty entries array returns factory
     * unchanged.
     */
    public static JceMacFactory init(JceMacFactory factory, Entry... entries) {
        return init(factory, SecurityProviders.getDefaultProvider(), entries);
    }

    /**
     * The loop reassigns factory because each update may return a different factory than it was
     * given, and entries are registered in argument order.
     */
    public static JceMacFactory init(JceMacFactory factory, String provider, Entry... entries) {
        for (Entry entry : entries)
            factory = entry.update(factory, provider);
        return factory;
    }

    public static JceMacFactory init(JceMacFactory factory, Provider provider, Entry... entries) {
        for (Entry entry : entries)
            factory = entry.update(factory, provider);
        return factory;
    }

    /**
     * Registers HMAC_SHA1 alone.
     */
    public static JceMacFactory initRequired(JceMacFactory factory) {
        return initRequired(factory, SecurityProviders.getDefaultProvider());
    }

    public static JceMacFactory initRequired(JceMacFactory factory, String provider) {
        return init(factory, provider, HMAC_SHA1);
    }

    public static JceMacFactory initRequired(JceMacFactory factory, Provider provider) {
        return init(factory, provider, HMAC_SHA1);
    }

    /**
     * Registers HMAC_SHA2_256, then HMAC_SHA1_96.
     */
    public static JceMacFactory initRecommended(JceMacFactory factory) {
        return initRecommended(factory, SecurityProviders.getDefaultProvider());
    }

    public static JceMacFactory initRecommended(JceMacFactory factory, String provider) {
        return init(factory, provider, HMAC_SHA2_256, HMAC_SHA1_96);
    }

    public static JceMacFactory initRecommended(JceMacFactory factory, Provider provider) {
        return init(factory, provider, HMAC_SHA2_256, HMAC_SHA1_96);
    }

    /**
     * Registers the five entries that required and recommended leave out.
     */
    public static JceMacFactory initOptional(JceMacFactory factory) {
        return initOptional(factory, SecurityProviders.getDefaultProvider());
    }

    public static JceMacFactory initOptional(JceMacFactory factory, String provider) {
        return init(factory, provider,
                    HMAC_SHA2_256_96,
                    HMAC_SHA2_512,
                    HMAC_SHA2_512_96,
                    HMAC_MD5,
                    HMAC_MD5_96
        );
    }

    public static JceMacFactory initOptional(JceMacFactory factory, Provider provider) {
        return init(factory, provider,
                    HMAC_SHA2_256_96,
                    HMAC_SHA2_512,
                    HMAC_SHA2_512_96,
                    HMAC_MD5,
                    HMAC_MD5_96
        );
    }

    /**
     * Chaining required, recommended and optional registers all eight entries of ALL with the
     * default provider: HMAC_SHA1 first, then HMAC_SHA2_256 and HMAC_SHA1_96, then the other five.
     */
    public static JceMacFactory initAll(JceMacFactory factory) {
        return initOptional(initRecommended(initRequired(factory)));
    }

    public static JceMacFactory initAllClient(JceMacFactory factory) {
        return initAllClient(factory, SecurityProviders.getDefaultProvider());
    }

    /**
     * Registers all eight entries in this client order, then sets JceMacFactory.Entry.NONE last on
     * the factory that the final update returned.
     */
    public static JceMacFactory initAllClient(JceMacFactory factory, String provider) {
        return init(factory, provider,
                    HMAC_MD5,
                    HMAC_SHA2_256_96,
                    HMAC_SHA2_256,
                    HMAC_SHA2_512_96,
                    HMAC_SHA2_512,
                    HMAC_SHA1_96,
                    HMAC_SHA1,
                    HMAC_MD5_96
        ).set(JceMacFactory.Entry.NONE);
    }

    public static JceMacFactory initAllClient(JceMacFactory factory, Provider provider) {
        return init(factory, provider,
                    HMAC_MD5,
                    HMAC_SHA2_256_96,
                    HMAC_SHA2_256,
                    HMAC_SHA2_512_96,
                    HMAC_SHA2_512,
                    HMAC_SHA1_96,
                    HMAC_SHA1,
                    HMAC_MD5_96
        ).set(JceMacFactory.Entry.NONE);
    }

    /**
     * Registers the same six entries as FIPS but puts the SHA2 ones before the SHA1 ones, always
     * with the default provider.
     */
    public static JceMacFactory initFipsClient(JceMacFactory factory) {
        return init(factory, SecurityProviders.getDefaultProvider(),
                        HMAC_SHA2_256,
                        HMAC_SHA2_256_96,
                        HMAC_SHA2_512,
                        HMAC_SHA2_512_96,
                        HMAC_SHA1,
                        HMAC_SHA1_96
        );
    }

    private JceMacs() {
    }

    public static class Entry extends JceMacFactory.Entry {
        public Entry(String name, String algorithm, Object provider, int digestLength, int keyLength) {
            super(name, algorithm, provider, digestLength, keyLength);
        }

        /**
         * Ignores the provider held by this entry. It builds a JceMacFactory.Entry with the same
         * name, algorithm and lengths but the given provider name, and returns whatever factory
         * set yields.
         */
        public JceMacFactory update(JceMacFactory factory, String provider) {
            JceMacFactory.Entry entry = JceMacFactory.Entry.entryFor(name, algorithm, provider, digestLength, keyLength);
            return factory.set(entry);
        }

        /**
         * Works like the String overload but takes a Provider object.
         */
        public JceMacFactory update(JceMacFactory factory, Provider provider) {
            JceMacFactory.Entry entry = JceMacFactory.Entry.entryFor(name, algorithm, provider, digestLength, keyLength);
            return factory.set(entry);
        }
    }
}
