/*
 * Encodes and decodes SSH signature blobs by dispatching to per-format codecs held in Entry
 * objects. The same entries are indexed twice: by format identifier for reading and by concrete
 * signature class for writing. Reading takes the whole outer length-prefixed string first, reads
 * the identifier from those bytes, and hands the rest to the matching entry's codec. Writing
 * buffers the identifier and the codec's output so that their total length can be written ahead of
 * them.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteArrayBuffer;
import com.elrorio.util.io.StreamCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SignatureCodec implements StreamCodec<Signature> {

    /**
     * Used only by read, keyed by the identifier found at the start of each blob.
     */
    private final Map<String, Entry> entriesByFormat;
    /**
     * Used only by write, keyed by the exact runtime class of the signature.
     */
    private final Map<Class, Entry> entriesByClass;

    /**
     * With no arguments the codec starts empty, and any read or write fails until set registers
     * entries.
     */
    public SignatureCodec(Entry... entries) {
        entriesByFormat = new HashMap<String, Entry>();
        entriesByClass = new HashMap<Class, Entry>();

        set(entries);
    }

    /**
     * A later entry with the same identifier or class replaces the earlier one in that map only,
     * so the two maps can end up pointing at different entries. Returns this so calls can be
     * chained.
     */
    public SignatureCodec set(Entry... entries) {
        for (Entry entry : entries) {
            entriesByFormat.put(entry.formatIdentifier, entry);
            entriesByClass.put(entry.signatureClass, entry);
        }
        return this;
    }

    @Override
    public Signature read(InputStream in) throws IOException {
        // Reading the blob whole bounds the inner codec to these bytes, so it cannot consume data
        // that follows the signature; any bytes it leaves unread are dropped.
        byte[] bytes = StringCodec.readValue(in);
        InputStream derInputStream = new ByteArrayInputStream(bytes);
        String formatIdentifier = StringCodec.readUsAsciiValue(derInputStream);
        // An identifier with no registered entry ends in an IOException that carries the
        // identifier.
        return findByFormat(formatIdentifier).codec.read(derInputStream);
    }

    @Override
    public void write(Signature signature, OutputStream out) throws IOException {
        Entry entry = findForSignature(signature);
        // The outer string's length is not known until the identifier and body have been written,
        // so both go into this buffer first.
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer();
        StringCodec.writeUsAsciiValue(entry.formatIdentifier, byteArrayBuffer);
        entry.codec.write(signature, byteArrayBuffer);
        // Only the first size() bytes of the backing array are written, since getBuffer may return
        // spare capacity beyond them.
        StringCodec.writeValue(byteArrayBuffer.getBuffer(), 0, byteArrayBuffer.size(), out);
    }

    @Override
    public String toString() {
        return strings[2] + entriesByFormat +
               strings[1] + entriesByClass + '}';
    }

    private Entry findByFormat(String formatIdentifier) throws IOException {
        Entry entry = entriesByFormat.get(formatIdentifier);
        if (entry == null) {
            throw new IOException(strings[3] + formatIdentifier);
        }
        return entry;
    }

    private Entry findForSignature(Signature signature) {
        // The lookup uses the exact class, so a subclass of a registered signature class is not
        // found and causes an IllegalArgumentException.
        Entry entry = entriesByClass.get(signature.getClass());
        if (entry == null) {
            throw new IllegalArgumentException(strings[0] + signature.getClass());
        }
        return entry;
    }

    // string constants, XOR-decoded at class load
    private static final String[] strings;
    static {
        // Produces four strings in turn. k records which slot the next result fills, moving
        // through slots 0, 1, 2 and 3, and the loop exits after the fourth.
        final String[] s = new String[4];
        String t = "";
        int k = -1;
        loop:
        for (; ; ) {
            char[] c = t.toCharArray();
            int len = c.length;
            for (int i=0; len>i; i++) {
                // Each character is XORed with one of five key characters, chosen by its index mod
                // 5.
                c[i] ^= (i % 5) == 0 ? '\034' :
                        (i % 5) == 1 ? '\037' :
                        (i % 5) == 2 ? '\\' :
                        (i % 5) == 3 ? '\033' : 'r';
            }
            t = new String(c).intern();
            switch (k) {
                case 2: s[3] = t; strings = s; break loop;
                case 1: s[2] = t; k = 2; t=""; continue;
                case 0: s[1] = t; k = 1; t=""; continue;
                default: s[0] = t; k = 0; t=""; continue;
            }
        }
    }

    public interface EntryCodec {

        Signature read(String algorithm, InputStream in) throws IOException;

        void write(Signature signature, OutputStream out) throws IOException;
    }

    /**
     * Binds one format identifier to one signature class and the codec that serialises that class.
     */
    public static class Entry {
        public final String formatIdentifier;
        public final Class signatureClass;
        public final StreamCodec<Signature> codec;

        public Entry(String formatIdentifier, Class signatureClass, StreamCodec<Signature> codec) {
            // Each argument passes through ArgChecks.checkNotNull before it is stored.
            ArgChecks.checkNotNull((Object) formatIdentifier);
            this.formatIdentifier = formatIdentifier;
            ArgChecks.checkNotNull(signatureClass);
            this.signatureClass = signatureClass;
            ArgChecks.checkNotNull(codec);
            this.codec = codec;
        }

        public Entry(KeyType keyType, Class signatureClass, StreamCodec<Signature> codec) {
            // The key type's name becomes the format identifier.
            this(keyType.name, signatureClass, codec);
        }

        @Override
        public String toString() {
            return strings[1] + formatIdentifier + '\'' +
                   strings[2] + signatureClass +
                   strings[0] + codec + '}';
        }

        // string constants, XOR-decoded at class load
        private static final String[] strings;

        static {
            // Fills three slots in order, using the same scheme as the outer class but with a
            // different five-character key.
            final String[] s = new String[3];
            String t = "";
            int k = -1;
            loop:
            for (; ; ) {
                char[] c = t.toCharArray();
                int len = c.length;
                for (int i=0; len>i; i++) {
                    c[i] ^= (i % 5) == 0 ? '\025' :
                            (i % 5) == 1 ? ']' :
                                    (i % 5) == 2 ? '<' :
                                            (i % 5) == 3 ? '\'' : '\033';
                }
                t = new String(c).intern();
                switch (k) {
                    case 1: s[2] = t; strings = s; break loop;
                    case 0: s[1] = t; k = 1; t=""; continue;
                    default: s[0] = t; k = 0; t=""; continue;
                }
            }
        }
    }
}
