/*
 * Encodes and decodes extended-reply messages in two stages. First, read turns the packet body
 * into a raw reply that holds the request id and the undecoded payload bytes. Later, convert
 * decodes that payload with the TypeCodec registered for the reply class the caller expects.
 * Writing is one step: the message's runtime class selects its Entry, the id is written here, and
 * the entry's codec writes the rest. Both paths share only the entriesByClass map, so a class must
 * be registered before any reply of that type is converted or written.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReply;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyRaw;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshFxpExtendedReplyCodec implements StreamCodec<Message> { 

    /**
     * Keyed by exact Class: lookup is a plain HashMap get, so a subclass of a registered reply
     * class finds no entry.
     */
    private final Map<Class, Entry> entriesByClass = new HashMap<Class, Entry>();

    public SshFxpExtendedReplyCodec(Entry... entries) { 
        set(entries);
    }

    /**
     * Registers or replaces entries: a later entry for the same messageClass overwrites the
     * earlier one. Returning this allows chained calls.
     */
    public SshFxpExtendedReplyCodec set(Entry... entries) { 
        for (Entry entry : entries) { 
            entriesByClass.put(entry.messageClass, entry);
        }
        return this;
    }

    /**
     * No TypeCodec is chosen here, because the body alone does not say which reply class it is.
     * The first uint32 is the id, and everything left in the stream, gathered by
     * IoUtils.toByteArray, is kept as raw data for a later convert call.
     */
    public Message read(InputStream in) throws IOException { 
        int id = Uint32Codec.readValue(in);
        byte[] data = IoUtils.toByteArray(in);
        return new SshFxpExtendedReplyRaw(id, data); 
    }

    /**
     * Decodes the stored payload with the entry registered for clazz, passing the id separately
     * because the raw data starts after it. The cast is unchecked, so the registered codec must
     * return an instance of clazz. An unregistered clazz raises IllegalArgumentException from
     * findEntry.
     */
    public <M extends SshFxpExtendedReply> M convert(SshFxpExtendedReplyRaw replyRaw, Class<M> clazz) throws IOException {
        InputStream in = new ByteSliceInputStream(replyRaw.data);
        return (M) findEntry(clazz).codec.read(in, replyRaw.id);
    }

    public void write(Message message, OutputStream out) throws IOException {
        SshFxpExtendedReply msg = (SshFxpExtendedReply) message;
        // The entry is looked up before anything is written, so a reply whose class is not
        // registered fails without leaving a partial id on the stream.
        Entry entry = entryFor(msg);
        // The id is written here and not by the TypeCodec, matching read, which consumes it before
        // the payload.
        Uint32Codec.writeValue(msg.id, out);
        entry.codec.write(msg, out);
    }

    private Entry entryFor(SshFxpExtendedReply msg) {
        return findEntry(msg.getClass());
    }

    /**
     * Shared by convert and write; the exception message is errorPrefix followed by the class.
     */
    private Entry findEntry(Class clazz) { 
        Entry entry = entriesByClass.get(clazz);
        if (entry == null) {
            throw new IllegalArgumentException(errorPrefix + clazz);
        }
        return entry;
    }

    /**
     * Body codec for one reply type: read receives the id already taken from the stream, and write
     * must emit only the body, since the outer codec writes the id.
     */
    public interface TypeCodec { 
        SshFxpExtendedReply read(InputStream in, int id) throws IOException;
        void write(SshFxpExtendedReply sshFxpExtendedReply, OutputStream out) throws IOException;
    }

    /**
     * Binds a TypeCodec to the reply class it handles; the constructor requires both to be
     * non-null.
     */
    public static class Entry {

        private static final String[] LABELS;

        static {
            // the labels are stored as length-prefixed encoded parts and decoded at class load
            String[] labels = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            char partLength = '\u0011';
            int offset = -1;
            while (true) {
                offset++;
                char[] chars = packed.substring(offset, Math.min(offset + partLength, packed.length())).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 109;
                            break;
                        case 1:
                            mask = 15;
                            break;
                        case 2:
                            mask = 76;
                            break;
                        case 3:
                            mask = 41;
                            break;
                        case 4:
                            mask = 57;
                            break;
                        case 5:
                            mask = 23;
                            break;
                        default:
                            mask = 72;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (112 ^ mask));
                }
                labels[count++] = new String(chars).intern();
                if ((offset += partLength) < packedLength) {
                    partLength = packed.charAt(offset);
                    continue;
                }
                break;
            }
            LABELS = labels;
        }

        public final TypeCodec codec; 
        public final Class messageClass; 

        public Entry(TypeCodec codec, Class messageClass) { 
            ArgChecks.requireNonNull(codec);
            this.codec = codec;
            ArgChecks.requireNonNull(messageClass);
            this.messageClass = messageClass;
        }

        public String toString() { 
            return new StringBuilder() 
                .append(LABELS[1]).append(codec) 
                .append(LABELS[0]).append(messageClass) 
                .append('}') 
                .toString();
        }
    }

    private static final String errorPrefix;

    static {
        // the message prefix is stored encoded and decoded at class load
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 86;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 2;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 37;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (85 ^ mask));
        }
        errorPrefix = new String(chars).intern();
    }
}
