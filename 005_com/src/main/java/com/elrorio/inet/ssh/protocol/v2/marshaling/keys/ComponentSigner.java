/*
 * Routes signing and signature checks to one of several delegate Signer instances, chosen by the
 * algorithm name that the key reports. Entries are registered through the constructor or set. They
 * are stored under their algorithm name upper-cased with Locale.ENGLISH, and findEntry looks them
 * up the same way, so matching ignores case. sign uses the private key's algorithm and
 * assertSignatureValid uses the public key's. Both pass their arguments to the chosen delegate
 * unchanged, and a key whose algorithm has no entry causes an IllegalArgumentException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.ArgChecks;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ComponentSigner implements Signer {

    /**
     * Shared strings filled by the static block below: index 0 opens the toString text and index 1
     * prefixes the message for an unknown algorithm.
     */
    private static final String[] labels;

    static {
        // decodes the string table
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0019';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            int charCount = chars.length;
            int seed = 97;
            for (int index = 0; index < charCount; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 17;
                        break;
                    case 4:
                        key = 69;
                        break;
                    case 5:
                        key = 24;
                        break;
                    default:
                        key = 47;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        labels = decoded;
    }

    /**
     * Delegates keyed by upper-cased algorithm name; only set fills this map, so a later entry
     * whose name differs only in case replaces the earlier one.
     */
    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    public ComponentSigner(Entry... entries) {
        set(entries);
    }

    /**
     * Adds or replaces entries and returns this so calls can be chained; for example, an entry for
     * "rsa" followed by one for "RSA" leaves a single map key, RSA, holding the second entry.
     */
    public ComponentSigner set(Entry... entries) {
        for (Entry entry : entries) {
            this.entries.put(entry.algorithm.toUpperCase(Locale.ENGLISH), entry);
        }
        return this;
    }

    @Override
    public Signature sign(byte[] bytes, String digestAlgorithm, PrivateKey privateKey) throws Exception {
        // The key's own algorithm name picks the delegate, so the digestAlgorithm argument plays
        // no part in the choice and is only passed through.
        Entry entry = findEntry(privateKey.getAlgorithm().toUpperCase(Locale.ENGLISH));
        return entry.signer.sign(bytes, digestAlgorithm, privateKey);
    }

    @Override
    public void assertSignatureValid(byte[] bytes, PublicKey publicKey, Signature signature) throws Exception {
        Entry entry = findEntry(publicKey.getAlgorithm().toUpperCase(Locale.ENGLISH));
        entry.signer.assertSignatureValid(bytes, publicKey, signature);
    }

    private Entry findEntry(String algorithm) {
        // Upper-casing again is harmless for the callers here, which already did it, and
        // Locale.ENGLISH keeps the case mapping the same under every default locale.
        Entry entry = entries.get(algorithm.toUpperCase(Locale.ENGLISH));
        if (entry != null) {
            return entry;
        }
        // No entry matches, so nothing is delegated and the caller gets an
        // IllegalArgumentException whose message ends with the algorithm name.
        throw new IllegalArgumentException(labels[1] + algorithm);
    }

    @Override
    public String toString() {
        return labels[0] + entries + '}';
    }

    /**
     * Pairs an algorithm name with the Signer that handles keys of that algorithm; both fields are
     * final once built.
     */
    public static class Entry {

        public final String algorithm;
        public final Signer signer;
        private static final String[] labels;

        static {
            // decodes the string table
            String[] decoded = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\t';
            int offset = -1;
            while (true) {
                offset++;
                char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
                int charCount = chars.length;
                int seed = 17;
                for (int index = 0; index < charCount; index++) {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 49;
                            break;
                        case 1:
                            key = 75;
                            break;
                        case 2:
                            key = 104;
                            break;
                        case 3:
                            key = 13;
                            break;
                        case 4:
                            key = 95;
                            break;
                        case 5:
                            key = 84;
                            break;
                        default:
                            key = 86;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((offset += chunkLength) >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
            labels = decoded;
        }

        /**
         * Each argument goes through ArgChecks.notNull before it is stored; the algorithm is kept
         * as given and only upper-cased when ComponentSigner registers it.
         */
        public Entry(String algorithm, Signer signer) {
            ArgChecks.notNull((Object) algorithm);
            this.algorithm = algorithm;
            ArgChecks.notNull(signer);
            this.signer = signer;
        }

        @Override
        public String toString() {
            // Text starts with labels[1], then the algorithm and a closing quote, then labels[0],
            // the signer's own text and a closing brace.
            return new StringBuilder().append(labels[1]).append(algorithm).append('\'').append(labels[0]).append(signer).append('}').toString();
        }
    }

}
