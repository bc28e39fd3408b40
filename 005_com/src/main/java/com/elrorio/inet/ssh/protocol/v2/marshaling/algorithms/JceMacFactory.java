package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.ArgChecks;

import java.security.Provider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@linkplain JceMacFactory} is a {@linkplain MacFactory} that works with mac algorithms and providers.
 */
public class JceMacFactory implements MacFactory {

    private final Map<String, Entry> entries = new LinkedHashMap<>();

    private static final String[] STRINGS;

    // Decodes the class's encoded string constants.
    static {
        String[] strings = new String[2];
        int index = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0017';
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (8 ^ mask));
            }
            strings[index++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
            } else {
                STRINGS = strings;
                break;
            }
        }
    }

    public JceMacFactory(Entry... entries) {
        set(entries);
    }

    public JceMacFactory set(Entry... entries) {
        for (Entry entry: entries) {
            this.entries.put(entry.name, entry);
        }
        return this;
    }

    @Override
    public List<String> macs() {
        return new ArrayList<>(entries.keySet());
    }

    @Override
    public Mac clientToServerMacFor(String mac, KeyFactory keyFactory) throws OperationException {
        return getEntry(mac).clientToServer(keyFactory);
    }

    @Override
    public Mac serverToClientMacFor(String mac, KeyFactory keyFactory) throws OperationException {
        return getEntry(mac).serverToClient(keyFactory);
    }

    @Override
    public String toString() {
        return STRINGS[1] + entries + '}';
    }

    private Entry getEntry(String mac) {
        Entry entry = entries.get(mac);
        if (entry == null) {
            throw new IllegalArgumentException(STRINGS[0] + mac);
        }
        return entry;
    }

    public static class Entry {

        public static final Entry NONE;

        public final String name;
        public final String algorithm;
        public final Object provider;
        public final int digestLength;
        public final int keyLength;

        private static final String[] STRINGS;

        // Decodes the class's encoded string constants, then creates the entry that uses no mac.
        static {
            String[] strings = new String[8];
            java.util.Arrays.fill(strings, "");
            int count = decodeChunks("", '\u000f', 52, strings, 0);
            decodeChunks("", '\u0012', 88, strings, count);
            STRINGS = strings;
            NONE = new Entry(STRINGS[4], "", null, 1, 1) {
                @Override
                public Mac clientToServer(KeyFactory factory) {
                    return Mac.NULL;
                }

                @Override
                public Mac serverToClient(KeyFactory factory) {
                    return Mac.NULL;
                }
            };
        }

        private static int decodeChunks(String data, char firstChunkLength, int key, String[] target, int index) {
            int dataLength = data.length();
            char chunkLength = firstChunkLength;
            int position = -1;
            while (true) {
                position++;
                char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 40;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 3;
                            break;
                        case 4:
                            mask = 71;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 49;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                target[index++] = new String(chars).intern();
                if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                } else {
                    return index;
                }
            }
        }

        public static Entry entryFor(String name, String algorithm, String provider, int digestLength,
                                     int keyLength) {
            return new Entry(name, algorithm, provider, digestLength, keyLength);
        }

        public static Entry entryFor(String name, String algorithm, Provider provider, int digestLength,
                                     int keyLength) {
            return new Entry(name, algorithm, provider, digestLength, keyLength);
        }

        protected Entry(String name, String algorithm, Object provider, int digestLength, int keyLength) {
            ArgChecks.checkNotNull((Object) name);
            this.name = name;
            ArgChecks.checkNotNull((Object) algorithm);
            this.algorithm = algorithm;
            this.provider = provider;
            ArgChecks.checkLowerBound(digestLength, 0L, STRINGS[6]);
            this.digestLength = digestLength;
            ArgChecks.checkLowerBound(keyLength, 0L, STRINGS[7]);
            this.keyLength = keyLength;
        }

        public Mac clientToServer(KeyFactory keyFactory) throws OperationException {
            try {
                return createMac(keyFactory.integrityKeyClientToServer(keyLength));
            } catch (Exception e) {
                throw new OperationException(e);
            }
        }

        public Mac serverToClient(KeyFactory keyFactory) throws OperationException {
            try {
                return createMac(keyFactory.integrityKeyServerToClient(keyLength));
            } catch (Exception e) {
                throw new OperationException(e);
            }
        }

        @Override
        public String toString() {
            return new StringBuilder().append(STRINGS[3]).append(name).append('\'')
                    .append(STRINGS[2]).append(algorithm).append('\'')
                    .append(STRINGS[1]).append(provider).append('\'')
                    .append(STRINGS[0]).append(digestLength)
                    .append(STRINGS[5]).append(keyLength)
                    .append('}').toString();
        }

        private Mac createMac(byte[] key) throws Exception {
            return provider instanceof String
                    ? JceMac.macFor(algorithm, (String) provider, key, digestLength)
                    : provider instanceof Provider
                           ? JceMac.macFor(algorithm, (Provider) provider, key, digestLength)
                           : JceMac.macFor(this.algorithm, (String) null, key, digestLength);
        }
    }
}
