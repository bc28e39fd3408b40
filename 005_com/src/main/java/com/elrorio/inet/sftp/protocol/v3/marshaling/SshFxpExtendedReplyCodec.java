/*
 * Marshals SFTP v3 extended replies, whose body layout depends on which reply class the caller
 * expects rather than on anything in the bytes. read takes only the uint32 request id and keeps
 * the rest of the stream as raw bytes in an SshFxpExtendedReplyRaw. convert later decodes those
 * bytes with the TypeCodec registered for the requested class. write looks up the TypeCodec by the
 * message's runtime class, emits the id, and lets that codec write the body. Entries must be
 * registered, through the constructor or set, before convert or write is used for a class.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReply;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReplyRaw;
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
     * Keyed by the exact class, so a subclass of a registered reply class gets no entry of its
     * own, and registering the same class again replaces the earlier entry.
     */
    private final Map<Class, Entry> entriesByClass = new HashMap<>();


    public SshFxpExtendedReplyCodec(Entry... entries) {
        set(entries);
    }


    /**
     * Returns this so registrations can be chained; a later entry for a class overwrites an
     * earlier one, including one passed to the constructor.
     */
    public SshFxpExtendedReplyCodec set(Entry... entries) {
        for (Entry entry :entries) {
            this.entriesByClass.put(entry.messageClass, entry);
        }

        return this;
    }


    @Override
    public Message read(InputStream input) throws IOException {
        // The id is the only fixed field and comes first, so it must be taken off before the
        // reply-specific body.
        int id = Uint32Codec.readValue(input);
        // Consumes the input to its end, so the stream passed in must be bounded to this one
        // message.
        byte[] data = IoUtils.toByteArray(input);

        return new SshFxpExtendedReplyRaw(id, data);
    }


    /**
     * The unchecked cast holds only if the TypeCodec registered under replyType returns an
     * instance of that type. An unregistered type raises IllegalArgumentException from findEntry.
     * Example: a raw reply with id 7 converted to type X calls X's codec read on a stream over the
     * stored data, with id 7.
     */
    public <M extends SshFxpExtendedReply> M convert(SshFxpExtendedReplyRaw message, Class<M> replyType) throws IOException {
        // A new stream is built for each call rather than kept on the message.
        ByteSliceInputStream input = new ByteSliceInputStream(message.data);
        Entry entry = findEntry(replyType);

        return (M)entry.codec.read(input, message.id);
    }


    @Override
    public void write(Message message, OutputStream output) throws IOException {
        // Any message that is not an SshFxpExtendedReply fails here with ClassCastException.
        SshFxpExtendedReply sshFxpMessage = (SshFxpExtendedReply)message;
        // The lookup happens before any byte is written, so a class with no entry fails without
        // leaving a partial id in the output.
        Entry entry = findEntry(sshFxpMessage);
        // Id first, then body, mirroring read: the TypeCodec writes only the body, and its read
        // receives the id as a parameter.
        Uint32Codec.writeValue(sshFxpMessage.id, output);

        entry.codec.write(sshFxpMessage, output);
    }


    private Entry findEntry(SshFxpExtendedReply message) {
        return findEntry(message.getClass());
    }


    /**
     * Exact-class lookup that raises IllegalArgumentException naming the class when nothing is
     * registered for it.
     */
    private Entry findEntry(Class messageClass) {
        Entry entry = entriesByClass.get(messageClass);
        if(entry == null){
            throw new IllegalArgumentException(messagePrefix + messageClass);
        }

        return entry;
    }


    /**
     * Body codec for one reply type. The outer codec handles the id, so read receives it as an
     * argument and write must not emit it.
     */
    public interface TypeCodec {
        SshFxpExtendedReply read(InputStream input, int id) throws IOException;
        void write(SshFxpExtendedReply message, OutputStream output) throws IOException;
    }


    /**
     * Pairs a TypeCodec with the reply class it handles; both are required to be non-null.
     */
    public static class Entry {
        public final TypeCodec codec;
        public final Class messageClass;

        public Entry(TypeCodec codec, Class messageClass) {
            ArgChecks.checkNotNull(codec);
            this.codec = codec;
            ArgChecks.checkNotNull(messageClass);
            this.messageClass = messageClass;
        }

        @Override
        public String toString() {
            return entries[0] + codec + entries[1] + messageClass + '}';
        }

        /**
         * Text pieces that toString places before the codec and before the message class.
         */
        private static final String[] entries;

        static {
            String[] parts = new String[2];
            int count = 0;
            String entryString = "";
            int length = entryString.length();
            int partLength = 13;
            int found = -1;
            // each part is preceded by its length, the first one is fixed
            while (true) {
                found++;
                char[] charString = entryString.substring(found, Math.min(found + partLength, entryString.length())).toCharArray();
                for (int number = 0, mask = 116; number < charString.length; number++) {
                    charString[number] = (char)
                            (charString[number] ^
                                    (mask ^
                                            (number % 7 == 0 ? 97 :
                                                    number % 7 == 1 ? 93 :
                                                        number % 7 == 2 ? 119 :
                                                            number % 7 == 3 ? 89 :
                                                                number % 7 == 4 ? 7 :
                                                                    number % 7 == 5 ? 3 :
                                                                        22)));
                }
                parts[count++] = new String(charString).intern();

                found += partLength;
                if (found >= length) {
                    break;
                }
                partLength = entryString.charAt(found);
            }
            entries = parts;
        }
    }

    /**
     * Prefix of the IllegalArgumentException message that findEntry throws when a class has no
     * entry.
     */
    private static final String messagePrefix;
    static {
        char[] charString =
                "".
                        toCharArray();
        int length = charString.length;
        for (int number = 0, mask = 77; number < length; number++) {
            charString[number] = (char)
                    (charString[number] ^
                            (mask ^
                                    (number % 7 == 0 ? 114 :
                                            number % 7 == 1 ? 112 :
                                                number % 7 == 2 ? 20 :
                                                    number % 7 == 3 ? 120 :
                                                        number % 7 == 4 ? 44 :
                                                            number % 7 == 5 ? 54 :
                                                                64)));
        }
        messagePrefix =
                new String(charString).
                        intern();
    }

}
