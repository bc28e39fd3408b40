/*
 * Reads and writes a SOCKS v5 command request header (version, command code, reserved byte) and
 * passes the rest to a per-command codec. Each instance keeps two maps over the same Entry
 * objects, filled by the constructor or set. The code map serves reads and the class map serves
 * writes. Both lookups consult BaseCodec's shared message table: with a table present, an unknown
 * code or class raises an exception whose prefix comes from the static labels; with no table, the
 * raw map result is returned.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class CommandRequestCodec extends BaseCodec {

    /**
     * Value written into the reserved byte of every outgoing header.
     */
    private static final int defaultCode = 0;

    /**
     * Instance maps; instances share no registrations.
     */
    private final Map<Integer, Entry> byCode;
    private final Map<Class, Entry> byClass;
    {
        byCode = new HashMap<Integer, Entry>();
        byClass = new HashMap<Class, Entry>();
    }

    /**
     * Exception prefixes: index 1 for unknown codes, index 0 for unknown classes.
     */
    private static final String[] strings;
    static {
        String packed = "";
        String[] result = new String[2];
        int count = 0;
        int offset = 0;
        int chunkLength = 21;
        int seed = 87;
        // The first chunk is 21 chars, seed 87. Each char's key comes from its index modulo 7, so
        // index 13 uses the case 6 key.
        while (true) {
            char[] buffer = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < buffer.length; i++) {
                char c = buffer[i];
                switch (i % 7) {
                    case 0: c ^= (seed ^ 96); break;
                    case 1: c ^= (seed ^ 7); break;
                    case 2: c ^= (seed ^ 114); break;
                    case 3: c ^= (seed ^ 39); break;
                    case 4: c ^= (seed ^ 25); break;
                    case 5: c ^= (seed ^ 69); break;
                    default: c ^= (seed ^ 104);
                }
                buffer[i] = c;
            }
            result[count++] = new String(buffer).intern();
            offset += chunkLength;
            if (offset >= packed.length()) {
                break;
            }
            // each following chunk is prefixed by its length
            chunkLength = packed.charAt(offset++);
        }
        strings = result;
    }

    /**
     * Immutable binding of a wire command code to a message class and the codec for that command's
     * body.
     */
    public static class Entry {

        public final int code;
        public final Class messageClass;
        public final StreamCodec<Message> codec;

        private static final String[] strings;
        static {
            String packed = "";
            String[] result = new String[3];
            int count = 0;
            int offset = 0;
            // The first chunk is 15 chars and seed is 56; the result fills the three labels that
            // toString uses in order 2, 0, 1.
            int chunkLength = 15;
            int seed = 56;
            while (true) {
                char[] buffer = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
                for (int i = 0; i < buffer.length; i++) {
                    char c = buffer[i];
                    switch (i % 7) {
                        case 0: c ^= (seed ^ 3); break;
                        case 1: c ^= (seed ^ 13); break;
                        case 2: c ^= (seed ^ 7); break;
                        case 3: c ^= (seed ^ 14); break;
                        case 4: c ^= (seed ^ 108); break;
                        case 5: c ^= (seed ^ 46); break;
                        default: c ^= (seed ^ 55);
                    }
                    buffer[i] = c;
                }
                result[count++] = new String(buffer).intern();
                offset += chunkLength;
                if (offset >= packed.length()) {
                    break;
                }
                // each following chunk is prefixed by its length
                chunkLength = packed.charAt(offset++);
            }
            strings = result;
        }

        /**
         * code is not range-checked; write casts it to a byte, so 257 would go out as 1.
         */
        public Entry(int code, Class messageClass, StreamCodec<Message> codec) {
            this.code = code;
            ArgChecks.checkNotNull(messageClass);
            this.messageClass = messageClass;
            ArgChecks.checkNotNull(codec);
            this.codec = codec;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(strings[2]).append(code);
            sb.append(strings[0]).append(messageClass);
            sb.append(strings[1]).append(codec).append('}');
            return sb.toString();
        }
    }

    /**
     * With no arguments both maps start empty, and every lookup finds nothing until set is called.
     */
    public CommandRequestCodec(Entry... entries) {
        set(entries);
    }

    /**
     * Each map is overwritten independently: registering (1, A) then (1, B) maps code 1 to the B
     * entry while class A still maps to the first entry. Returns this for chaining.
     */
    public CommandRequestCodec set(Entry... entries) {
        for (Entry entry : entries) {
            byCode.put(entry.code, entry);
            byClass.put(entry.messageClass, entry);
        }
        return this;
    }

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // Byte order on the wire: version, command code, reserved, then the command body.
        assertVersionSupported(ByteCodec.readByte(inputStream) & 0xff);
        int code = ByteCodec.readByte(inputStream) & 0xff;
        // Consuming the reserved byte here positions the stream at the body, so the entry's codec
        // starts at the address field.
        int reserved = ByteCodec.readByte(inputStream) & 0xff;

        Entry entry = findByCode(code);
        return entry.codec.read(inputStream);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        // A message that is not a CommandRequest fails with ClassCastException before any byte is
        // written.
        CommandRequest commandRequest = (CommandRequest) message;
        ByteCodec.writeByte((byte) 5, outputStream);

        // The lookup uses the exact runtime class, so a subclass of a registered class does not
        // match its parent's entry.
        Entry entry = findByRequest(commandRequest);
        ByteCodec.writeByte((byte) entry.code, outputStream);
        ByteCodec.writeByte((byte) defaultCode, outputStream);
        entry.codec.write(commandRequest, outputStream);
    }

    /**
     * Maps a wire code to its entry. Whether a missing code raises IOException depends on the
     * shared message table.
     */
    private Entry findByCode(int code) throws IOException {
        com.elrorio.inet.ssh.protocol.messages.Message[] messages = BaseCodec.getMessages();
        Entry entry = byCode.get(code);

        // without a message table the lookup result is returned unchecked
        if (messages == null) {
            return entry;
        }
        if (entry == null) {
            // An unregistered code 9 produces the index 1 label followed by "9".
            throw new IOException(strings[1] + code);
        }

        return entry;
    }

    /**
     * Maps an outgoing request's runtime class to its entry. With a table present, an unregistered
     * class raises IllegalArgumentException.
     */
    private Entry findByRequest(CommandRequest request) {
        com.elrorio.inet.ssh.protocol.messages.Message[] messages = BaseCodec.getMessages();
        Entry entry = byClass.get(request.getClass());

        // without a message table the lookup result is returned unchecked
        if (messages == null) {
            return entry;
        }
        if (entry == null) {
            throw new IllegalArgumentException(strings[0] + request.getClass());
        }

        return entry;
    }
}
