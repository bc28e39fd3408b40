/*
 * Encodes and decodes user-authentication request messages by dispatching on the authentication
 * method name. On read, the user name, service name and method name come off the stream first, and
 * the rest of the message is handed to the MethodCodec registered for that name. On write, the
 * registered Entry is found from the message's concrete class, the same three header fields are
 * written, and the body goes to that entry's codec. Entries are held in two maps that set fills,
 * one keyed by method name for reading and one keyed by class for writing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestUnknown;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SshMsgUserAuthRequestCodec implements StreamCodec<Message> {

    /**
     * Used only by read; keys are compared exactly as the method name is decoded from the stream.
     */
    private final Map<String, Entry> entriesByMethod;
    /**
     * Used only by write; lookup is by the exact runtime class, so a subclass matches only if it
     * is listed in some entry itself.
     */
    private final Map<Class, Entry> entriesByMessageClass;
    private static final String[] STRINGS;

    // Decodes the encoded string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '+';
        int pos = -1;
        int key = 115;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + segmentLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u0014';
            pos = -1;
            key = 22;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Starts with empty maps and registers through set, so entries passed here follow the same
     * replacement rules as later calls.
     */
    public SshMsgUserAuthRequestCodec(Entry... entries) {
        this.entriesByMethod = new HashMap<String, Entry>();
        this.entriesByMessageClass = new HashMap<Class, Entry>();
        set(entries);
    }

    /**
     * A later entry with the same method name or message class replaces the earlier mapping.
     * Classes of an earlier entry that the new entry does not list stay mapped to the earlier
     * entry. Returns this so calls can be chained.
     */
    public SshMsgUserAuthRequestCodec set(Entry...entries) {
        for(Entry entry : entries) {
            entriesByMethod.put(entry.method, entry);
            for(Class type : entry.messageClasses)
                entriesByMessageClass.put(type, entry);
        }
        return this;
    }

    @Override
    public Message read(InputStream is) throws IOException {
        // Header order is user name as UTF-8, then service name and method name as US-ASCII; write
        // must emit the same order.
        String user = StringCodec.readUtf8Value(is);
        String serviceName = StringCodec.readUsAsciiValue(is);
        String method = StringCodec.readUsAsciiValue(is);

        // Catches every exception, both the IllegalArgumentException for an unregistered method
        // and any IOException or runtime failure thrown by the method codec.
        try {
            return findEntryByMethod(method).codec.read(is, user, serviceName);
        } catch (Exception e) {
            // Whatever bytes remain after the method codec's partial reads, if any, are kept as
            // the raw body of the unknown request.
            byte[] messageData = IoUtils.toByteArray(is);
            return new SshMsgUserAuthRequestUnknown(user, serviceName, method, messageData);
        }
    }

    @Override
    public void write(Message message, OutputStream os) throws IOException {
        // Any message that is not a SshMsgUserAuthRequest fails this cast before anything is
        // written.
        SshMsgUserAuthRequest request = (SshMsgUserAuthRequest) message;
        // The lookup runs before any output, so an unregistered message class throws with nothing
        // written to the stream.
        SshMsgUserAuthRequestCodec.Entry entry = findEntryByMessage(request);

        StringCodec.writeUtf8Value(request.username, os);
        StringCodec.writeUsAsciiValue(request.serviceName, os);
        // The method name on the wire comes from the registered entry, not from the message
        // object.
        StringCodec.writeUsAsciiValue(entry.method, os);

        entry.codec.write(request, os);
    }

    @Override
    public String toString() {
        return STRINGS[0] + entriesByMethod +
                STRINGS[3] + entriesByMessageClass +
                '}';
    }

    /**
     * Throws IllegalArgumentException for an unregistered name, which read turns into an unknown
     * request.
     */
    private SshMsgUserAuthRequestCodec.Entry findEntryByMethod(String method) {
        SshMsgUserAuthRequestCodec.Entry entry = entriesByMethod.get(method);
        if(entry==null)
            throw new IllegalArgumentException(STRINGS[2] + method);
        return entry;
    }

    /**
     * Throws IllegalArgumentException when the exact class of the message is not registered.
     */
    private SshMsgUserAuthRequestCodec.Entry findEntryByMessage(SshMsgUserAuthRequest message) {
        SshMsgUserAuthRequestCodec.Entry entry = entriesByMessageClass.get(message.getClass());
        if(entry==null)
            throw new IllegalArgumentException(STRINGS[1] + message.getClass());
        return entry;
    }

    /**
     * Handles only the body after the method name. read receives the header values already
     * decoded, and write must not write the header again.
     */
    public static interface MethodCodec {

        public SshMsgUserAuthRequest read(InputStream is, String user, String serviceName) throws IOException;

        public void write(SshMsgUserAuthRequest message, OutputStream os) throws IOException;

    }

    /**
     * Binds one method name to its codec and to every message class that codec writes.
     */
    public static class Entry {

        public final String method;
        public final SshMsgUserAuthRequestCodec.MethodCodec codec;
        public final Class[] messageClasses;
        private static final String[] STRINGS;

        // Decodes the encoded string table
        static {
            String[] decoded = new String[3];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char segmentLength = '\b';
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = data.substring(pos, Math.min(pos + segmentLength, data.length())).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 50;
                            break;
                        case 1:
                            mask = 43;
                            break;
                        case 2:
                            mask = 115;
                            break;
                        case 3:
                            mask = 17;
                            break;
                        case 4:
                            mask = 92;
                            break;
                        case 5:
                            mask = 6;
                            break;
                        default:
                            mask = 94;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (88 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((pos += segmentLength) < dataLength) {
                    segmentLength = data.charAt(pos);
                    continue;
                }
                break;
            }
            STRINGS = decoded;
        }

        /**
         * All three arguments are checked with ArgChecks.checkNotNull before they are stored.
         */
        public Entry(String method, SshMsgUserAuthRequestCodec.MethodCodec codec, Class... messageClasses) {
            ArgChecks.checkNotNull((Object)method);
            this.method = method;
            ArgChecks.checkNotNull(codec);
            this.codec = codec;
            ArgChecks.checkNotNull(messageClasses);
            this.messageClasses = messageClasses;
        }

        @Override
        public String toString() {
            return STRINGS[2] + method + '\'' +
                    STRINGS[0] + codec +
                    STRINGS[1] + Arrays.toString(messageClasses) +
                    '}';
        }
    }

}
