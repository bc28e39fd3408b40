/*
 * Converts global request messages to and from bytes through one shared header, the request name
 * and the want-reply flag, and hands the rest to a codec chosen per request. Entries given to the
 * constructor or to set fill two maps: one keyed by request name for reading and one keyed by
 * message class for writing. A read whose name is not registered, or whose payload codec throws,
 * still returns a message that holds the name, the flag and the remaining stream bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SshMsgGlobalRequestCodec implements StreamCodec<Message> {

    /**
     * Lookup table for read; its keys are the names as they appear on the wire.
     */
    private final Map<String, Entry>    entriesByName   = new HashMap<String, Entry>();
    /**
     * Lookup table for write; its keys are exact runtime classes, so a subclass of a registered
     * class is not found.
     */
    private final Map<Class, Entry>     entriesByClass  = new HashMap<Class, Entry>();
    private static final String[]       strings;

    static {
        String[] decoded = new String[4];
        int count = unpack("", '\u0015', 50, decoded, 0);
        unpack("", ')', 18, decoded, count);
        strings = decoded;
    }

    // Decodes the length-prefixed segments of a packed string into out, starting at count
    private static int unpack(String packed, int segmentLength, int key, String[] out, int count) {

        int[] mask = {112, 69, 47, 100, 82, 109, 17};
        int index = 0;

        while (true) {
            char[] chars = packed.substring(index, Math.min(index + segmentLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            out[count++] = new String(chars).intern();

            index += segmentLength;
            if (index >= packed.length()) {
                return count;
            }
            segmentLength = packed.charAt(index);
            index++;
        }
    }

    public SshMsgGlobalRequestCodec(Entry... entries) {
        set(entries);
    }

    /**
     * Registers each entry under its name and under each of its message classes. A later entry
     * with the same name or class replaces the earlier one, so calling set again can override the
     * constructor's entries. Returns this so calls can be chained.
     */
    public SshMsgGlobalRequestCodec set(Entry... entries) {

        for (Entry entry : entries) {

            entriesByName.put(entry.requestName, entry);
            for (Class cls : entry.messageClasses) {
                entriesByClass.put(cls, entry);
            }
        }

        return this;
    }

    @Override
    public Message read(InputStream inputStream) throws IOException {

        String      requestName     = StringCodec.readUsAsciiValue(inputStream);
        boolean     wantReply       = BooleanCodec.readBoolean(inputStream);
        Entry       entry;

        try {
            entry = findByName(requestName);
            // The flag has already been read and is passed in, because the entry codec sees only
            // the bytes that follow the header.
            return entry.codec.read(inputStream, wantReply);
        } catch (Exception e) {
            byte[] tail = IoUtils.toByteArray(inputStream);
            return new SshMsgGlobalRequestUnknown(requestName, wantReply, tail);
        }
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        SshMsgGlobalRequest request     = (SshMsgGlobalRequest)message;
        // Unlike read, write has no fallback. findByRequest throws IllegalArgumentException for an
        // unregistered class, and at that point nothing has been written yet.
        Entry               entry       = findByRequest(request);

        // The name written comes from the matched entry rather than from the message, so the class
        // registration decides which name goes on the wire.
        StringCodec.writeUsAsciiValue(entry.requestName, outputStream);
        BooleanCodec.writeBoolean(request.wantReply, outputStream);
        entry.codec.write(request, outputStream);
    }

    @Override
    public String toString() {

        StringBuilder   sb      = new StringBuilder();

        sb.append(strings[2]).append(entriesByName);
        sb.append(strings[1]).append(entriesByClass);
        sb.append('}');

        return sb.toString();
    }

    /**
     * Throws IllegalArgumentException when no entry has this name. read catches it and returns an
     * unknown request.
     */
    private Entry findByName(String requestName) {

        Entry   entry   = entriesByName.get(requestName);

        if (entry == null) {
            throw new IllegalArgumentException(strings[3] + requestName);
        }

        return entry;
    }

    /**
     * Matches on request.getClass() exactly, so a subclass needs its own registration.
     */
    private Entry findByRequest(SshMsgGlobalRequest request) {

        Entry   entry   = entriesByClass.get(request.getClass());

        if (entry == null) {
            throw new IllegalArgumentException(strings[0] + request.getClass());
        }

        return entry;
    }

    /**
     * Handles only the request-specific payload, because the enclosing codec reads and writes the
     * name and the want-reply flag. read receives the decoded flag so it can build the message.
     */
    public interface RequestCodec {

        SshMsgGlobalRequest read(InputStream inputStream, boolean wantReply) throws IOException;
        void write(SshMsgGlobalRequest request, OutputStream outputStream) throws IOException;
    }

    /**
     * Binds one request name to its payload codec and to the message classes that codec writes;
     * one entry may list several classes.
     */
    public static class Entry {

        public final String         requestName;
        public final RequestCodec   codec;
        public final Class[]        messageClasses;
        private static final String[] strings;

        static {
            String[] decoded = new String[3];
            int count = 0;
            String packed = "";
            int[] mask = {16, 94, 17, 10, 7, 96, 38};
            int segmentLength = '\u0014';
            int index = 0;

            // Decodes the length-prefixed segments of the packed string
            while (true) {
                char[] chars = packed.substring(index, Math.min(index + segmentLength, packed.length())).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = (char) (chars[i] ^ (109 ^ mask[i % 7]));
                }
                decoded[count++] = new String(chars).intern();

                index += segmentLength;
                if (index >= packed.length()) {
                    break;
                }
                segmentLength = packed.charAt(index);
                index++;
            }

            strings = decoded;
        }

        /**
         * Each argument goes through ArgChecks.checkNotNull before it is stored. The class array
         * is kept as given, and set reads it only when it registers the entry, so later changes to
         * the array do not reach entriesByClass.
         */
        public Entry(String requestName, RequestCodec codec, Class... messageClasses) {

            ArgChecks.checkNotNull((Object) requestName);
            this.requestName = requestName;

            ArgChecks.checkNotNull(codec);
            this.codec = codec;

            ArgChecks.checkNotNull(messageClasses);
            this.messageClasses = messageClasses;
        }

        @Override
        public String toString() {

            StringBuilder   sb      = new StringBuilder();

            sb.append(strings[0]).append(requestName).append('\'');
            sb.append(strings[2]).append(codec);
            sb.append(strings[1]).append(Arrays.toString(messageClasses));
            sb.append('}');

            return sb.toString();
        }
    }
}
