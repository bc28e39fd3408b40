/*
 * Reads big-endian DNS fields and names from a byte array while keeping the whole message in buf.
 * Name pointers are absolute offsets into that array, so a stream limited to one record's data can
 * still resolve them.
 */
package com.elrorio.inet.dns;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the fields of a DNS message. The whole message stays at hand so that compressed names
 * (pointers to earlier names, RFC 1035 4.1.4) can be followed.
 */
public class DnsInputStream extends ByteArrayInputStream {

    public DnsInputStream(byte[] message, int offset, int length) {
        super(message, offset, length);
    }

    /**
     * DnsResponse uses this to start a nested stream at the current record's data.
     */
    public int position() {
        return pos;
    }

    public int readByte() throws IOException {
        int b = read();
        if (b < 0) {
            throw new IOException("DNS message ends early");
        }
        return b;
    }

    /**
     * For example, bytes 0x01 0x02 give 258.
     */
    public int readShort() throws IOException {
        return (readByte() << 8) | readByte();
    }

    /**
     * Two shorts give 32 bits; a high bit makes the int negative, which is why DnsResponse masks
     * the TTL to a long.
     */
    public int readInt() throws IOException {
        return (readShort() << 16) | readShort();
    }

    /** A length-prefixed character string; null when the data is used up. */
    public String readString() throws IOException {
        if (available() == 0) {
            return null;
        }
        byte[] text = new byte[readByte()];
        if (read(text, 0, text.length) != text.length) {
            throw new IOException("DNS message ends early");
        }
        return new String(text, "ISO-8859-1");
    }

    /**
     * Walks buf by absolute index from pos, following pointers, and joins labels with dots.
     */
    public String readDomainName() throws IOException {
        StringBuilder name = new StringBuilder();
        int at = pos;
        int end = -1;
        for (int hops = 0; ; ) {
            if (at >= buf.length) {
                throw new IOException("DNS message ends early");
            }
            int length = buf[at] & 0xFF;
            // Top bits 11 mark a pointer whose other 14 bits are an offset; for example, C0 0C
            // points to offset 12.
            if ((length & 0xC0) == 0xC0) {
                // Limiting hops to 64 ends pointer loops.
                if (at + 1 >= buf.length || ++hops > 64) {
                    throw new IOException("bad DNS name pointer");
                }
                // Only the first pointer fixes where reading resumes: two bytes past it.
                if (end < 0) {
                    end = at + 2;
                }
                at = ((length & 0x3F) << 8) | (buf[at + 1] & 0xFF);
                continue;
            }
            at++;
            if (length == 0) {
                break;
            }
            if (at + length > buf.length) {
                throw new IOException("DNS message ends early");
            }
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(new String(buf, at, length, "ISO-8859-1"));
            at += length;
        }
        // Without a pointer, pos moves past the terminating zero byte.
        pos = end < 0 ? at : end;
        return name.toString();
    }
}
