/*
 * Encodes and decodes messages as one code byte followed by a body that a per-code stream codec
 * handles. Registered entries fill two maps: by message code for reading, and by each listed class
 * for writing. read takes the first byte as an unsigned code and hands the rest of the stream to
 * the matching entry's codec; an unregistered code turns the remaining bytes into an
 * UnknownMessage. write finds the entry by the message's exact runtime class, writes its code
 * byte, then delegates the body, failing with IllegalArgumentException for unregistered classes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.UnknownMessage;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Marker;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Marker
public class MessageCodec implements StreamCodec<Message> {

    /**
     * Keyed by message code; a later entry with the same code replaces the earlier one for
     * reading.
     */
    private final Map<Integer, Entry> readingEntries = new HashMap<Integer, Entry>();
    /**
     * Keyed by exact class, so a subclass of a registered message class finds no entry, because
     * lookup uses getClass.
     */
    private final Map<Class, Entry> writingEntries = new HashMap<Class, Entry>();
    private static final String[] STRINGS;

    // Decodes the string table used by toString and error messages.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';
        int offset = -1;
        while (true) {
            offset++;
            // Each pass takes one chunk; after the first, a chunk's length is the char that
            // follows the previous chunk, and each chunk yields one table string.
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 4;
                        break;
                    case 2:
                        key = 83;
                        break;
                    case 3:
                        key = 44;
                        break;
                    case 4:
                        key = 117;
                        break;
                    case 5:
                        key = 26;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (10 ^ key));
            }
            decoded[index++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Delegates to set, so passing no entries gives a codec that reads everything as
     * UnknownMessage and cannot write.
     */
    public MessageCodec(Entry... entries) {
        set(entries);
    }

    /**
     * Registers entries in argument order and returns this for chaining. If two entries list the
     * same class, the later one is used for writing while both stay readable under their own
     * codes; an entry with no classes is readable but never chosen by write.
     */
    public MessageCodec set(Entry... entries) {
        for (Entry entry : entries) {
            readingEntries.put(entry.messageCode, entry);
            for (Class c : entry.messageClasses) {
                try {
                    writingEntries.put(c, entry);
                } catch (IllegalArgumentException e) {
                    throw passThrough(e);
                }
            }
        }

        return this;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        // Masking keeps the code in 0 to 255, so byte 0xFF becomes 255 rather than -1; entries
        // registered with codes outside that range never match here.
        int code = ByteCodec.readByte(in) & 0xFF;

        Entry entry = entryFor(code);
        if (entry != null) {
            return entry.codec.read(in);
        } else {
            // Everything up to end of stream becomes the payload, so the stream given to read
            // should hold exactly one message.
            byte[] bytes = IoUtils.toByteArray(in);
            return new UnknownMessage(code, bytes);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        Entry entry = entryFor(message);
        // Only the low eight bits of messageCode are written, so only codes 0 to 255 read back as
        // the same entry.
        ByteCodec.writeByte((byte) entry.messageCode, out);
        // The code byte must come before the body, because read consumes it before choosing the
        // body codec.
        entry.codec.write(message, out);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String[] strings = MessageCodec.STRINGS;
        return builder.append(strings[1]).append(readingEntries).append(strings[0]).append(writingEntries)
                .append('}').toString();
    }

    private Entry entryFor(int code) {
        return readingEntries.get(code);
    }

    private Entry entryFor(Message message) {
        // A null message fails here with NullPointerException before any lookup.
        Entry entry = writingEntries.get(message.getClass());
        try {
            if (entry != null) {
                return entry;
            } else {
                throw new IllegalArgumentException(String.format(STRINGS[2], message.getClass()));
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
    }

    private static int[] state;

    public static int[] getState() {
        return state;
    }

    private static <T extends Exception> T passThrough(T e) {
        return e;
    }

    @Marker
    public static class Entry {

        /**
         * Written as the leading byte and used as the reading key.
         */
        public final int messageCode;
        public final StreamCodec<Message> codec;
        /**
         * Each class listed here maps to this entry for writing; set reads the array when the
         * entry is registered.
         */
        public final Class[] messageClasses;
        private static final String[] STRINGS;

        // Decodes the string table used by toString.
        static {
            String[] decoded = new String[3];
            int index = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0013';
            int offset = -1;
            while (true) {
                offset++;
                char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
                for (int pos = 0; pos < chars.length; pos++) {
                    int key;
                    switch (pos % 7) {
                        case 0:
                            key = 8;
                            break;
                        case 1:
                            key = 65;
                            break;
                        case 2:
                            key = 70;
                            break;
                        case 3:
                            key = 110;
                            break;
                        case 4:
                            key = 84;
                            break;
                        case 5:
                            key = 123;
                            break;
                        default:
                            key = 14;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (48 ^ key));
                }
                decoded[index++] = new String(chars).intern();
                if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                } else {
                    break;
                }
            }
            STRINGS = decoded;
        }

        /**
         * codec and messageClasses are checked as non-null, but messageCode is not range-checked;
         * the class array is kept as the same array reference.
         */
        public Entry(int messageCode, StreamCodec<Message> codec, Class... messageClasses) {
            this.messageCode = messageCode;
            ArgChecks.checkNotNull(messageClasses);
            this.messageClasses = messageClasses;
            ArgChecks.checkNotNull(codec);
            this.codec = codec;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            String[] strings = Entry.STRINGS;
            return builder.append(strings[0]).append(messageCode).append(strings[1]).append(codec).append(strings[2])
                    .append(Arrays.toString(messageClasses)).append('}').toString();
        }
    }

    @Marker
    public static interface Factory {

        /**
         * set returns its receiver, so an implementation can register entries on the given codec
         * and return that same instance.
         */
        public MessageCodec update(MessageCodec codec);
    }
}
