/*
 * Marshals the body of a channel-open message and picks a per-type TypeCodec by the channel type
 * string. Entries from the constructor or set fill two maps: one keyed by type string for reading
 * and one keyed by concrete message class for writing. read decodes the four common fields and
 * then passes the stream and those values to the type's codec. If the lookup or the decoding
 * throws, read keeps the rest of the stream as an unknown-type message. write emits the common
 * fields itself and leaves the type-specific tail to the entry's codec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SshMsgChannelOpenCodec implements StreamCodec<Message> {

    /**
     * Read-side lookup; a later entry with the same channel type replaces an earlier one.
     */
    private final Map<String,Entry> entriesByType = new HashMap<String,Entry>();
    /**
     * Write-side lookup by exact runtime class, so a subclass of a registered class is not found
     * unless it is listed itself.
     */
    private final Map<Class,Entry> entriesByClass = new HashMap<Class,Entry>();
    /**
     * Strings for toString and the lookup exceptions, built once in the static block below.
     */
    private static final String[] MESSAGES;

    static {
        String[] decoded = new String[4];
        int[] mask = {117, 57, 6, 92, 3, 71, 124};
        int count = unpack("", '\'', 100, mask, decoded, 0);
        unpack("", '\u0015', 48, mask, decoded, count);
        MESSAGES = decoded;
    }

    public SshMsgChannelOpenCodec(Entry... entries) {
        set(entries);
    }

    /**
     * Adds to both maps and returns this for chaining. Nothing is cleared, so earlier
     * registrations stay unless the same type or class is registered again.
     */
    public SshMsgChannelOpenCodec set(Entry... entries) {
        for (Entry entry : entries) {
            entriesByType.put(entry.channelType, entry);
            for (Class c : entry.messageClasses) {
                entriesByClass.put(c, entry);
            }
        }
        return this;
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        String channelType = StringCodec.readUsAsciiValue(stream);
        int senderChannel = Uint32Codec.readValue(stream);
        long initialWindowSize = Uint32Codec.readLongValue(stream);
        int maxPacketSize = Uint32Codec.readValue(stream);

        // Any exception here falls back to an unknown message. That includes the
        // IllegalArgumentException for an unregistered type and any IOException or other failure
        // inside the type codec.
        try {
            return entryForType(channelType)
              .codec.read(stream, senderChannel, initialWindowSize, maxPacketSize);
        } catch (Exception e) {
            // The unknown message carries whatever bytes remain in the stream at this point, after
            // anything the type codec had already consumed.
            byte[] data = IoUtils.toByteArray(stream);
            return new SshMsgChannelOpenUnknown(channelType, senderChannel, initialWindowSize, maxPacketSize, data);
        }
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // A message that is not a channel open fails this cast before anything is written.
        SshMsgChannelOpen channelOpen = (SshMsgChannelOpen)message;
        // The lookup comes before any write, so an unregistered class throws without leaving a
        // partial message in the stream. The type string written next comes from the entry, not
        // from the message.
        Entry entry = entryFor(channelOpen);
        StringCodec.writeUsAsciiValue(entry.channelType, stream);
        Uint32Codec.writeValue(channelOpen.senderChannel, stream);
        Uint32Codec.writeValue(channelOpen.initialWindowSize, stream);
        Uint32Codec.writeValue(channelOpen.maxPacketSize, stream);
        entry.codec.write(channelOpen, stream);
    }

    @Override
    public String toString() {
        return MESSAGES[0] + entriesByType +
          MESSAGES[1] + entriesByClass +
          '}';
    }

    /**
     * Used only by read, which catches its exception.
     */
    private Entry entryForType(String channelType) {
        Entry entry = entriesByType.get(channelType);
        if (entry == null) {
            throw new IllegalArgumentException(MESSAGES[3] + channelType);
        }
        return entry;
    }

    /**
     * Used only by write, where the exception propagates to the caller.
     */
    private Entry entryFor(SshMsgChannelOpen channelOpen) {
        Entry entry = entriesByClass.get(channelOpen.getClass());
        if (entry == null) {
            throw new IllegalArgumentException(MESSAGES[2] + channelOpen.getClass());
        }
        return entry;
    }

    // Decodes the length-prefixed, XOR-masked segments of packed into target from index count on; returns the next free index.
    private static int unpack(String packed, int firstLength, int key, int[] mask, String[] target, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            // Math.min clips a segment whose declared length runs past the end of packed.
            char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            }
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            // Each later segment's length is the char value stored just before it, so one segment
            // can be up to 65535 chars long.
            length = packed.charAt(pos);
            pos++;
        }
    }


    /**
     * read receives the common fields already decoded and reads the type-specific data from the
     * stream. write gets the whole message but is expected to emit only that data, because the
     * outer codec has already written the common fields.
     */
    public static interface TypeCodec {
        SshMsgChannelOpen read(InputStream stream, int senderChannel, long initialWindowSize, int maxPacketSize) throws IOException;
        void write(SshMsgChannelOpen channelOpen, OutputStream stream) throws IOException;
    }



    /**
     * Binds one channel type and codec to the message classes it writes. Several classes may share
     * one entry, and each maps to the same codec.
     */
    public static class Entry {

        public final String channelType;
        public final TypeCodec codec;
        public final Class[] messageClasses;
        private static final String[] LABELS;

        static {
            String[] decoded = new String[3];
            unpack("", '\u0014', 21, new int[] {98, 69, 29, 111, 10, 126, 92}, decoded, 0);
            LABELS = decoded;
        }

        /**
         * An empty class list is accepted; such an entry can read its type, but no class maps to
         * it for writing.
         */
        public Entry(String channelType, TypeCodec codec, Class... messageClasses) {
            ArgChecks.checkNotNull((Object) channelType);
            this.channelType = channelType;
            ArgChecks.checkNotNull(codec);
            this.codec = codec;
            ArgChecks.checkNotNull(messageClasses);
            this.messageClasses = messageClasses;
        }

        @Override
        public String toString() {
            return LABELS[0] + channelType + '\'' +
              LABELS[1] + codec +
              LABELS[2] + Arrays.toString(messageClasses) +
              '}';
        }
    }

}
