/*
 * Dispatches message reading and writing to per-type StreamCodecs that are registered as Entry
 * objects. Each entry is indexed twice: once by its reading class, which callers pass to read
 * because the next incoming message type has to be known in advance, and once by each of its
 * writing classes. On write, the exact runtime class of the message is the key, so a subclass of a
 * registered class finds no entry. write encodes into an in-memory buffer first, then sends the
 * whole result in a single call and flushes.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MessageCodec {

    private final Map<Class, Entry> entriesByReadingClass = new HashMap<Class, Entry>();
    private final Map<Class, Entry> entriesByWritingClass = new HashMap<Class, Entry>();
    private static final String[] errorFormats = {"", ""};


    public MessageCodec(Entry... entries) {
        set(entries);
    }

    /**
     * A later entry with the same reading or writing class replaces the earlier one in that map,
     * and returning this allows chained calls.
     */
    public MessageCodec set(Entry... entries) {
        for (Entry entry : entries) {
            entriesByReadingClass.put(entry.readingMessageClass, entry);
            for (Class writingClass : entry.writingMessageClasses) {
                entriesByWritingClass.put(writingClass, entry);
            }
        }
        return this;
    }

    public Message read(Class clazz, InputStream in) throws IOException {
        Entry entry = findEntry(clazz);
        return entry.codec.read(in);
    }

    public void write(Message message, OutputStream out) throws IOException {
        Entry entry = findEntryForMessage(message);
        GrowableByteArrayOutputStream temp = new GrowableByteArrayOutputStream();
        entry.codec.write(message, temp);
        // Because of the buffering, an exception from the codec leaves out untouched, and each
        // message reaches out in a single write call.
        out.write(temp.getBuffer(), 0, temp.size());
        out.flush();
    }

    private Entry findEntry(Class clazz) throws IOException {
        Entry entry = entriesByReadingClass.get(clazz);
        if (entry == null) {
            // An unknown reading class is reported as an IOException, whereas an unregistered
            // class on the writing side throws IllegalArgumentException.
            throw new IOException(String.format(errorFormats[1], clazz));
        }
        return entry;
    }

    private Entry findEntryForMessage(Message message) {
        Entry entry = entriesByWritingClass.get(message.getClass());
        if (entry == null) {
            throw new IllegalArgumentException(String.format(errorFormats[0], message.getClass()));
        }
        return entry;
    }

    /**
     * Pairs one codec with the message class it decodes and the classes it encodes, and rejects a
     * null for any of the three arguments.
     */
    public static class Entry {

        public final Class readingMessageClass;
        public final StreamCodec<Message> codec;
        public final Class[] writingMessageClasses;
        private static final String[] toStringLabels = {"", "", ""};

        public Entry(Class readingMessageClass, StreamCodec<Message> codec, Class... writingMessageClasses) {
            ArgChecks.checkNotNull(readingMessageClass);
            this.readingMessageClass = readingMessageClass;
            ArgChecks.checkNotNull(codec);
            this.codec = codec;
            ArgChecks.checkNotNull(writingMessageClasses);
            this.writingMessageClasses = writingMessageClasses;
        }

        @Override
        public String toString() {
            return new StringBuilder().
                    append(toStringLabels[0]).append(readingMessageClass).
                    append(toStringLabels[2]).append(codec).
                    append(toStringLabels[1]).append(Arrays.toString(writingMessageClasses)).
                    append('}').
                    toString();
        }
    }
}
