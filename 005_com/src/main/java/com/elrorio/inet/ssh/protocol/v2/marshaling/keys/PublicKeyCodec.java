/*
 * Reads and writes SSH public keys as an identifier string followed by a key body. A
 * per-identifier codec, looked up in a map, handles the body. Reading takes the identifier from
 * the stream; writing derives it from the key through PublicKeyAlgorithm. A static flag in the
 * nested Entry class, shared with EcSignatures and JceRsaSigner, decides whether an unknown
 * identifier fails with an IOException. Two string tables, filled by static blocks, supply the
 * error message and the toString text.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

public class PublicKeyCodec implements StreamCodec<PublicKey> {

    /**
     * Keyed by identifier, with one entry per identifier.
     */
    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    /**
     * messages[0] starts the toString output, and messages[1] is the format for the
     * unknown-identifier error.
     */
    private static final String[] messages;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 0x18;
        int position = -1;
        // Each pass XORs one chunk into a table entry, then reads the next chunk's length from the
        // character that follows it. The position++ at the top skips that character.
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (97 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        messages = decoded;
    }

    public PublicKeyCodec(Entry... entries) {
        set(entries);
    }

    /**
     * Entries are stored by identifier in the order given, so a later entry with the same
     * identifier replaces an earlier one, both within a call and across calls. Returns this so
     * calls can be chained.
     */
    public PublicKeyCodec set(Entry... entries) {
        for (Entry entry : entries) {
            this.entries.put(entry.identifier, entry);
        }
        return this;
    }

    @Override
    public PublicKey read(InputStream in) throws IOException {
        String identifier = StringCodec.readUsAsciiValue(in);
        // The identifier is consumed before delegating, so the entry's codec reads only the key
        // body.
        return entryFor(identifier).codec.read(in);
    }

    @Override
    public void write(PublicKey key, OutputStream out) throws IOException {
        // The lookup runs before anything is written, so if it throws for an unknown key type,
        // nothing has been written to out.
        Entry entry = entryFor(key);
        StringCodec.writeUsAsciiValue(entry.identifier, out);
        entry.codec.write(key, out);
    }

    private Entry entryFor(String identifier) throws IOException {
        // True while Entry's flag is 0, which is its value after Entry's static block runs.
        boolean checked = Entry.flagDisabledValue() != 0;
        Entry entry = entries.get(identifier);
        if (checked) {
            // When the check is on, a missing identifier throws an IOException that names it. When
            // it is off, the map result is returned as is, which is null for an unknown
            // identifier.
            if (entry == null) {
                throw new IOException(String.format(messages[1], identifier));
            }
        }
        return entry;
    }

    private Entry entryFor(PublicKey key) throws IOException {
        return entryFor(PublicKeyAlgorithm.formatIdentifierFor(key));
    }

    @Override
    public String toString() {
        // Prints the map's own toString between messages[0] and a closing brace.
        return messages[0] + entries + '}';
    }

    /**
     * Pairs a key-type identifier with the codec for its body. The static flag held here is a
     * process-wide switch that PublicKeyCodec, EcSignatures and JceRsaSigner all read.
     */
    public static class Entry {

        private static final String[] labels;

        /**
         * Static, so changing it affects every codec and signer that reads it.
         */
        private static int flag;

        // Decodes the string table.
        static {
            String[] decoded = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 0x13;
            int position = -1;
            // Runs when Entry is first initialized, before any outside setFlag call can take
            // effect, so the flag always starts at 0.
            setFlag(0);
            while (true) {
                position++;
                char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 17;
                            break;
                        case 1:
                            mask = 120;
                            break;
                        case 2:
                            mask = 123;
                            break;
                        case 3:
                            mask = 108;
                            break;
                        case 4:
                            mask = 52;
                            break;
                        case 5:
                            mask = 28;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (42 ^ mask));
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

        public final String identifier;

        public final StreamCodec<PublicKey> codec;

        public Entry(String identifier, StreamCodec<PublicKey> codec) {
            // Both arguments pass through ArgChecks.notNull before they are stored.
            ArgChecks.notNull((Object) identifier);
            this.identifier = identifier;

            ArgChecks.notNull(codec);
            this.codec = codec;
        }

        public Entry(KeyType keyType, StreamCodec<PublicKey> codec) {
            // Uses the key type's name as the identifier.
            this(keyType.name, codec);
        }

        @Override
        public String toString() {
            // labels[0] and labels[1] supply the text around the identifier and the codec, and a
            // single quote closes the identifier.
            return labels[0] + identifier + '\'' + labels[1] + codec + '}';
        }

        public static void setFlag(int value) {
            flag = value;
        }

        public static int getFlag() {
            return flag;
        }

        /**
         * Returns a nonzero value only when the flag is 0, and 0 otherwise, so callers test this
         * result against 0 instead of reading the flag directly.
         */
        public static int flagDisabledValue() {
            return getFlag() == 0 ? 112 : 0;
        }
    }

}
