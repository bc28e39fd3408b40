/*
 * Dispatches extended requests to per-type codecs. The codec keeps two lookup maps built from
 * Entry objects, one by type name for reading and one by message class for writing. Reading takes
 * the id and type name, then hands the rest of the body to the matching TypeCodec. An unregistered
 * type becomes an SshFxpExtendedUnknown holding the raw bytes. Writing emits the id and type name,
 * then lets the entry's codec write the body.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtended;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedUnknown;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshFxpExtendedCodec implements StreamCodec<Message> {

    /**
     * Holds the lookup used by read, filled by set.
     */
    private final Map<String, Entry> entriesByType = new HashMap<>();
    /**
     * Holds the lookup used by write. Keys are exact runtime classes, so a subclass of a
     * registered message has no entry.
     */
    private final Map<Class, Entry> entriesByClass = new HashMap<>();
    private static final String[] ERROR_PREFIXES;

    static {
        // Decodes the error message prefixes from the encoded string table
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u0015';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, Math.min(offset + partLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 57;
                        break;
                    case 4:
                        key = 6;
                        break;
                    case 5:
                        key = 42;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (9 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < encodedLength) {
                partLength = encoded.charAt(offset);
            } else {
                break;
            }
        }
        ERROR_PREFIXES = decoded;
    }

    public SshFxpExtendedCodec(Entry... entries) {
        set(entries);
    }

    /**
     * Adds entries to both maps. A later entry with the same type name or class replaces the
     * earlier one. It returns this so calls can be chained.
     */
    public SshFxpExtendedCodec set(Entry... entries) {
        for (Entry entry : entries) {
            entriesByType.put(entry.type, entry);
            entriesByClass.put(entry.messageClass, entry);
        }
        return this;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        // The id comes before the type name on the wire, and it is passed on to the TypeCodec
        // because the TypeCodec never reads it itself.
        int id = Uint32Codec.readValue(in);
        String type = StringCodec.readUsAsciiValue(in);
        try {
            // The catch covers both an unknown type from findByType and any
            // IllegalArgumentException thrown inside the type codec's own read.
            return findByType(type).codec.read(in, id);
        } catch (IllegalArgumentException e) {
            // The bytes still left in the input, as collected by IoUtils.toByteArray, become the
            // raw payload so the message can still be represented.
            byte[] data = IoUtils.toByteArray(in);
            return new SshFxpExtendedUnknown(id, type, data);
        }
    }

    @Override
    public void write(Message value, OutputStream out) throws IOException {
        SshFxpExtended extended = (SshFxpExtended) value;
        // The entry is looked up before any output, so an unregistered class throws without
        // leaving a partial message in the stream.
        Entry entry = findByMessage(extended);
        Uint32Codec.writeValue(extended.id, out);
        StringCodec.writeUsAsciiValue(entry.type, out);
        // The TypeCodec writes only the body; the id and type name have already been written
        // above.
        entry.codec.write(extended, out);
    }

    private Entry findByType(String type) {
        Entry entry = entriesByType.get(type);
        if (entry != null) return entry;
        // The message is the prefix from the decoded table followed by the type name that was not
        // found.
        throw new IllegalArgumentException(ERROR_PREFIXES[1] + type);
    }

    private Entry findByMessage(SshFxpExtended message) {
        // The lookup uses getClass(), so only the exact registered class matches.
        Entry entry = entriesByClass.get(message.getClass());
        if (entry != null) return entry;
        throw new IllegalArgumentException(ERROR_PREFIXES[0] + message.getClass());
    }

    /**
     * Each implementation handles only the body after the id and type name. On read it is given
     * the id that has already been consumed.
     */
    public interface TypeCodec {
        SshFxpExtended read(InputStream in, int id) throws IOException;

        void write(SshFxpExtended extended, OutputStream out) throws IOException;
    }

    /**
     * Binds a wire type name and its body codec to the message class it produces, so a single
     * entry can serve both lookup directions.
     */
    public static class Entry {
        public final String type;
        public final TypeCodec codec;
        public final Class messageClass;
        private static final String[] TO_STRING_PARTS;

        static {
            // Decodes the toString text parts from the encoded string table
            String[] decoded = new String[3];
            int count = 0;
            String encoded = "";
            int encodedLength = encoded.length();
            char partLength = '\r';
            int offset = -1;
            while (true) {
                offset++;
                char[] chars = encoded.substring(offset, Math.min(offset + partLength, encoded.length())).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 96;
                            break;
                        case 1:
                            key = 124;
                            break;
                        case 2:
                            key = 77;
                            break;
                        case 3:
                            key = 71;
                            break;
                        case 4:
                            key = 121;
                            break;
                        case 5:
                            key = 33;
                            break;
                        default:
                            key = 29;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (24 ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((offset += partLength) < encodedLength) {
                    partLength = encoded.charAt(offset);
                } else {
                    break;
                }
            }
            TO_STRING_PARTS = decoded;
        }

        /**
         * Each argument passes through ArgChecks.requireNonNull before it is stored.
         */
        public Entry(String type, TypeCodec codec, Class messageClass) {
            ArgChecks.requireNonNull((Object) type);
            this.type = type;
            ArgChecks.requireNonNull(codec);
            this.codec = codec;
            ArgChecks.requireNonNull(messageClass);
            this.messageClass = messageClass;
        }

        @Override
        public String toString() {
            // The text parts are joined around the field values, with the type name followed by a
            // quote and the whole string closed by a brace.
            return TO_STRING_PARTS[0] + type + '\'' +
                    TO_STRING_PARTS[2] + codec +
                    TO_STRING_PARTS[1] + messageClass +
                    '}';
        }
    }
}
