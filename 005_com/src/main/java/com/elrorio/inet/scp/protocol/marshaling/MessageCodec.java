/*
 * Frames SCP messages with a one-byte type code. read takes the code from the stream, finds its
 * Entry and lets that codec read the rest. write looks up the entry by the message's exact class,
 * writes the code, lets the codec write the body and then flushes. Entries come from the
 * constructor or from set, which Messages.init uses.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.io.StreamCodec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** Reads and writes SCP messages: one type byte, then what the codec of that type reads or writes. */
public class MessageCodec implements StreamCodec<Message> {

    /**
     * Two indexes of the same entries: one for reading by code, one for writing by class.
     */
    private final Map<Integer, Entry> entriesByCode = new HashMap<Integer, Entry>();
    private final Map<Class, Entry> entriesByClass = new HashMap<Class, Entry>();

    public MessageCodec(Entry... entries) {
        set(entries);
    }

    /**
     * A later entry with the same code or class replaces the earlier one in that index.
     */
    public MessageCodec set(Entry... entries) {
        for (Entry entry : entries) {
            entriesByCode.put(entry.code, entry);
            entriesByClass.put(entry.messageClass, entry);
        }
        return this;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        int code = in.read();
        // read() returns -1 at end of stream; that becomes an EOFException rather than a lookup of
        // -1.
        if (code < 0) {
            throw new EOFException();
        }
        Entry entry = entriesByCode.get(code);
        // An unknown code fails with an IOException whose message is the code.
        if (entry == null) {
            throw new IOException(String.valueOf(code));
        }
        return entry.codec.read(in);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Lookup is by exact class, so a subclass of a registered message class is rejected.
        Entry entry = entriesByClass.get(message.getClass());
        if (entry == null) {
            throw new IllegalArgumentException(String.valueOf(message.getClass()));
        }
        out.write(entry.code);
        entry.codec.write(message, out);
        // The flush after each message pushes it out even through a buffered stream.
        out.flush();
    }

    public static class Entry {

        public final int code;
        public final StreamCodec<Message> codec;
        public final Class messageClass;

        public Entry(int code, StreamCodec<Message> codec, Class messageClass) {
            this.code = code;
            this.codec = codec;
            this.messageClass = messageClass;
        }
    }
}
