/*
 * Provides a CompressionFactory backed by an insertion-ordered map from algorithm name to Entry.
 * set adds or replaces entries by name. compressions reports the names in map order, which is the
 * order offered for negotiation. Each lookup finds the Entry by name and asks it for a Compression
 * for one direction and mode. Entry.NONE is a built-in entry that always hands out
 * Compression.NULL.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.ArgChecks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentCompressionFactory implements CompressionFactory {

    /**
     * A LinkedHashMap keeps first-insertion order; putting an existing name again replaces its
     * Entry but keeps its original position.
     */
    private final Map<String, Entry> entries;

    private static final String[] labels;

    // Decodes the packed, XOR-masked string table.
    static {
        // Two labels are used: index 0 as the unknown-name message prefix and index 1 as the
        // toString prefix. Every chunk is decoded with key 108 and the seven masks below.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0017';
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            int key = 108;
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        labels = decoded;
    }

    public ComponentCompressionFactory(Entry... entries) {
        // The map must exist before set runs, because set writes straight into it.
        this.entries = new LinkedHashMap<String, Entry>();
        set(entries);
    }

    /**
     * When names repeat, the last entry given wins, and a null element fails when its name is
     * read. Returns this so calls can be chained.
     */
    public ComponentCompressionFactory set(Entry... entries) {
        for (Entry entry : entries) {
            this.entries.put(entry.name, entry);
        }
        return this;
    }

    @Override
    public List<String> compressions() {
        // Returns a new list, so a caller that changes it does not change the registered entries.
        return new ArrayList<String>(entries.keySet());
    }

    @Override
    public Compression clientToServerCompressionFor(String name, Mode mode) throws OperationException {
        return entryFor(name).clientToServerCompressionFor(mode);
    }

    @Override
    public Compression serverToClientCompressionFor(String name, Mode mode) throws OperationException {
        return entryFor(name).serverToClientCompressionFor(mode);
    }

    @Override
    public String toString() {
        return labels[1] + entries + '}';
    }

    private Entry entryFor(String name) {
        Entry entry = entries.get(name);
        if (entry != null) {
            return entry;
        } else {
            throw new IllegalArgumentException(labels[0] + name);
        }
    }

    /**
     * The name is both the map key in the factory and the negotiated algorithm name; subclasses
     * build a Compression for each direction and mode.
     */
    public static abstract class Entry {

        public static final Entry NONE;

        public final String name;

        // Decodes the XOR-masked name of the NONE entry.
        static {
            char[] chars = "".toCharArray();
            int key = 68;
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            String noneName = new String(chars).intern();
            // NONE ignores both direction and mode and returns the shared, stateless
            // Compression.NULL.
            NONE = new Entry(noneName) {

                @Override
                public Compression clientToServerCompressionFor(Mode mode) {
                    return Compression.NULL;
                }

                @Override
                public Compression serverToClientCompressionFor(Mode mode) {
                    return Compression.NULL;
                }

            };
        }

        protected Entry(String name) {
            ArgChecks.checkNotNull(name);
            this.name = name;
        }

        public abstract Compression clientToServerCompressionFor(Mode mode);

        public abstract Compression serverToClientCompressionFor(Mode mode);

    }
}
