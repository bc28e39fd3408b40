package com.elrorio.inet.dns;

import com.elrorio.inet.dns.record.DnsRecord;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The answer records of a DNS reply (RFC 1035 message format).
 */
public class DnsResponse implements Serializable {

    private final Vector answers = new Vector();

    /**
     * Reads a reply message: the header, the questions (skipped) and the answer records.
     * Records of a type without a record class are skipped.
     */
    public DnsResponse(byte[] message, int length) throws IOException {
        DnsInputStream in = new DnsInputStream(message, 0, length);
        // ID and flags, not needed here.
        in.readShort();
        in.readShort();
        int questions = in.readShort();
        int answerCount = in.readShort();
        // The authority and additional counts; those sections are never read.
        in.readShort();
        in.readShort();
        for (int i = 0; i < questions; i++) {
            in.readDomainName();
            // Question type and class.
            in.readShort();
            in.readShort();
        }
        for (int i = 0; i < answerCount; i++) {
            String name = in.readDomainName();
            int type = in.readShort();
            in.readShort();
            // The TTL is unsigned 32-bit; masking keeps values over 2^31 positive.
            long ttl = in.readInt() & 0xFFFFFFFFL;
            int dataLength = in.readShort();
            if (dataLength > in.available()) {
                throw new IOException("DNS record longer than the reply");
            }
            DnsRecord record = DnsRecord.forType(type);
            if (record != null) {
                record.init(name, type, ttl);
                // A separate stream bounded to the record data keeps a decoder from reading into
                // the next record; names still resolve against the whole message.
                record.decodeData(new DnsInputStream(message, in.position(), dataLength));
                answers.addElement(record);
            }
            // Skipping by the declared length lands on the next record however much the decoder
            // read, and also passes over skipped types.
            in.skip(dataLength);
        }
    }

    public Enumeration getAnswers() {
        return answers.elements();
    }
}
