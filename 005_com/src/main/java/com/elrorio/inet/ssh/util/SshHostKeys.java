package com.elrorio.inet.ssh.util;

import com.elrorio.util.ArgChecks;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Facade for collection of known host keys.
 */
public class SshHostKeys implements Serializable {
    private Map<InetAddress, List<Entry>> entries = new ConcurrentHashMap<InetAddress, List<Entry>>();
    private static final String prefix;

    // Decodes the text prefix used by toString().
    static {
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int pos = 0;
        while (charCount > pos) {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (89 ^ mask));
            pos++;
        }
        prefix = new String(chars).intern();
    }

    public SshHostKeys(Entry... entries) {
        set(entries);
    }

    /**
     * Sets one or more key entries.
     *
     * @param entries key entries.
     * @return a reference to this facade.
     */
    public SshHostKeys set(Entry... entries) {
        for (Entry entry : entries) {
            List<Entry> hostEntries = this.entries.computeIfAbsent(entry.host, address -> new LinkedList<>());
            hostEntries.add(entry);
        }
        return this;
    }

    /**
     * Adds a host key to this collection.
     *
     * @param host host address.
     * @param key  host public key.
     * @return a reference to this facade.
     */
    public SshHostKeys put(InetAddress host, PublicKey key) {
        Entry commonEntry = Entry.entryFor(host, key);
        Entry sha256Entry = Entry.entrySha256For(host, key);
        return set(commonEntry, sha256Entry);
    }

    /**
     * Adds a host key to this collection.
     *
     * @param host        host address.
     * @param fingerprint host key.
     * @return a reference to this facade.
     */
    public SshHostKeys put(InetAddress host, String fingerprint) {
        Entry entry = new Entry(host, null, fingerprint);
        return set(entry);
    }

    /**
     * Adds a host key to this collection.
     *
     * @param host        host address.
     * @param fingerprint host key.
     * @return a reference to this facade.
     */
    public SshHostKeys addKey(InetAddress host, String fingerprint) {
        return put(host, fingerprint);
    }

    /**
     * Removes a key entry from this collection.
     *
     * @param host host address.
     * @param key  host public key.
     * @return a reference to this facade.
     */
    public SshHostKeys remove(InetAddress host, PublicKey key) {
        List<Entry> hostEntries = entries.get(host);
        if (hostEntries == null) return this;
        for (Entry entry : hostEntries) {
            if (entry.key != null && entry.key.equals(key)) {
                hostEntries.remove(entry);
                break;
            }
        }
        if (hostEntries.isEmpty()) entries.remove(host);
        return this;
    }

    /**
     * Removes a key entry from this collection.
     *
     * @param host        host address.
     * @param fingerprint host key.
     * @return a reference to this facade.
     */
    public SshHostKeys remove(InetAddress host, String fingerprint) {
        List<Entry> hostEntries = entries.get(host);
        if (hostEntries == null) return this;
        for (Entry entry : hostEntries) {
            if (entry.fingerprint.equals(fingerprint)) {
                hostEntries.remove(entry);
                break;
            }
        }
        if (hostEntries.isEmpty()) entries.remove(host);
        return this;
    }

    /**
     * Removes a key entry from this collection.
     *
     * @param host        host address.
     * @param fingerprint host key.
     */
    public void removeKey(InetAddress host, String fingerprint) {
        remove(host, fingerprint);
    }

    /**
     * Clears this collection.
     */
    public void clear() {
        entries.clear();
    }

    /**
     * Retrieves all host addresses currently in this collection.
     *
     * @return a collection of host addresses.
     */
    public Collection<InetAddress> hosts() {
        return entries.keySet();
    }

    /**
     * Retrieves all host addresses currently in this collection.
     *
     * @return an iterator over host addresses.
     */
    public Iterator getHosts() {
        return hosts().iterator();
    }

    /**
     * Retrieves all entries for a given address from this collection.
     *
     * @param host host address.
     * @return key entries of the given host.
     */
    public Collection<Entry> entriesOf(InetAddress host) {
        List<Entry> hostEntries = entries.get(host);
        hostEntries = hostEntries != null ? hostEntries : Collections.emptyList();
        return hostEntries;
    }

    /**
     * Retrieves all keys for a given address from this collection.
     *
     * @param host host address.
     * @return an iterator over key fingerprints.
     */
    public Iterator<String> getKeys(InetAddress host) {
        return fingerprintsOf(host).iterator();
    }

    /**
     * Retrieves all keys for a given address from this collection.
     *
     * @param host host address.
     * @return a collection of public keys.
     */
    public List<PublicKey> keysOf(InetAddress host) {
        List<PublicKey> keys = new ArrayList<PublicKey>();
        for (Entry entry : entriesOf(host)) {
            if (entry.key != null)
                keys.add(entry.key);
        }
        return keys;
    }

    /**
     * Retrieves all key fingerprints for a given address from this collection.
     *
     * @param host host address.
     * @return a collection of key fingerprints.
     */
    public List<String> fingerprintsOf(InetAddress host) {
        List<String> fps = new ArrayList<String>();
        for (Entry entry : entriesOf(host))
            fps.add(entry.fingerprint);
        return fps;
    }

    /**
     * Tests whether or not a given key is in the current collection.
     *
     * @param addr host address.
     * @param key  public key.
     * @return <code>true</code> if present, <code>false</code> otherwise.
     * @throws Exception if the comparison fails.
     */
    public boolean contains(InetAddress addr, PublicKey key) throws Exception {
        Fingerprint fingerprint = new Fingerprint(key);
        for (Entry entry : entriesOf(addr)) {
            if (fingerprint.sameAsIn(entry))
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return prefix + entries + '}';
    }

    public static class Fingerprint {
        private final PublicKey key;

        public Fingerprint(PublicKey key) {
            this.key = key;
        }

        public boolean sameAsIn(Entry entry) throws Exception {
            return key.equals(entry.key) ||
                    matchesFormat(entry.fingerprint) ||
                    matchesSha256(entry.fingerprint);
        }

        private boolean matchesFormat(String fingerprint) throws Exception {
            if (fingerprint == null) {
                return false;
            }
            try {
                return KeyFingerprintFormat.format(key).equals(fingerprint);
            } catch (Exception e) {
                return false;
            }
        }

        private boolean matchesSha256(String sha256) throws Exception {
            if (sha256 == null) {
                return false;
            }
            try {
                return Arrays.equals(KeyFingerprintFormat.sha256HashOf(key), KeyFingerprintFormat.parseSha256(sha256));
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static class Entry {
        public final InetAddress host;
        public final PublicKey key;
        public final String fingerprint;

        public static Entry entryFor(InetAddress host, PublicKey key) {
            String fingerprint = KeyFingerprintFormat.format(key);
            return new Entry(host, key, fingerprint);
        }

        public static Entry entrySha256For(InetAddress host, PublicKey key) {
            String sha256 = KeyFingerprintFormat.formatSha256(key);
            return new Entry(host, key, sha256);
        }

        public Entry(InetAddress host, PublicKey key, String fingerprint) {
            ArgChecks.checkNotNull(host);
            this.host = host;
            this.key = key;
            ArgChecks.checkNotNull((Object) fingerprint);
            this.fingerprint = fingerprint;
        }

        @Override
        public String toString() {
            return new StringBuilder().append(labels[0]).append(key).append(labels[1]).append(fingerprint).append('\'').append('}').toString();
        }

        private static final String[] labels;

        // Decodes the labels used by toString().
        static {
            String[] decoded = new String[2];
            int index = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u000b';
            int offset = -1;
            outer:
            while (true) {
                offset++;
                char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true) {
                    if (charCount <= pos) {
                        decoded[index++] = new String(chars).intern();
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    }
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 51;
                            break;
                        case 1:
                            mask = 93;
                            break;
                        case 2:
                            mask = 111;
                            break;
                        case 3:
                            mask = 122;
                            break;
                        case 4:
                            mask = 9;
                            break;
                        case 5:
                            mask = 63;
                            break;
                        default:
                            mask = 119;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (64 ^ mask));
                    pos++;
                }
            }
        }
    }
}
