/*
 * Decodes a DNS well-known-services record into an address of four octets, a protocol number and
 * the remaining bitmap bytes, and renders them as text. decode must run before getData or
 * toString, since data stays null until then. getInetAddress resolves a string built from the
 * octets, and toString prints the bitmap bit by bit from the last byte back. The shared
 * DnsRecord.toggle flag cuts decoding, address building and bitmap printing short, and toString
 * inverts that flag when Message.toggle is set, so one call can change how later records behave.
 */
package com.elrorio.inet.dns.record;

import com.elrorio.inet.dns.DnsInputStream;
import com.elrorio.inet.sftp.protocol.messages.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The WellKnownServices class represents a standard WKS record.
 */
public class WellKnownServices extends DnsRecord {

    /**
     * Octets are held as ints and narrowed back to bytes in getAddress.
     */
    private int          octets[] = new int[4];
    private int          protocol;
    private byte         data[];
    /**
     * Four slots that toString places around the address, protocol and bitmap.
     */
    private static final String[] strings;
    static {
        String[] strings0 = new String[4];
        String[] strings1 = strings0;
        int i0 = 0;
        String s = "";
        int i1 = -1;
        // i1 walks -1, 0, 1, 2, filling slots 0, 1, 2 and 3 in turn; case 2 fills the last slot
        // and leaves the loop.
        while (true) {
            String s2 = s;
            char[] chars = s2.toCharArray();
            int i = 0;

            int length = chars.length;
            while ((length = length) > i) {
                char[] chars1 = chars;
                int i2 = i;
                char c = chars1[i2];

                // get the xor key for this loop
                int key;
                // The key is chosen by position modulo 5, repeating every five characters.
                switch (i % 5) {
                    case 0:
                        key = 48;
                        break;
                    case 1:
                        key = 29;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 121;
                        break;
                    default:
                        key = 116;
                }

                // store the decrypted char
                chars1[i2] = (char) (c ^ key);
                i++;
            }
            String s3 = (new String(chars)).intern();
            switch (i1) {
                case 0:
                    strings1[i0] = s3;
                    strings1 = strings0;
                    i0 = 2;
                    s = "";
                    i1 = 1;
                    continue;
                case 1:
                    strings1[i0] = s3;
                    strings1 = strings0;
                    i0 = 3;
                    s = "";
                    i1 = 2;
                    continue;
                case 2:
                    strings1[i0] = s3;
                    break;
                default:
                    strings1[i0] = s3;
                    strings1 = strings0;
                    i0 = 1;
                    s = "";
                    i1 = 0;
                    continue;
            }
            break;
        }
        strings = strings0;
    }

    /**
     * Decodes a WKS record from an input stream.
     *
     * @param in The input stream.
     */
    @Override
    protected void decode(DnsInputStream in) throws IOException {

        boolean toggle = DnsRecord.toggle;

        // Reads the four address octets in order; with toggle set only the first is read, and
        // protocol and data stay unset.
        for(int x = 0 ; x < 4; x++) {
            octets[x] = in.readByte();

            if (toggle) return;
        }

        protocol = in.readByte();

        // Everything the stream still reports as available is taken as the service bitmap.
        data = new byte[in.available()];

        in.read(data);
    }

    public byte[] getAddress() {

        boolean toggle = DnsRecord.toggle;

        byte[] addr = new byte[4];

        // With toggle set the loop returns before storing anything, so the result is four zero
        // bytes.
        for(int i=0; i<4; i++) {
            if (toggle) return addr;

            addr[i] = (byte)octets[i];
        }

        return addr;
    }

    public InetAddress getInetAddress() throws UnknownHostException {
        return InetAddress.getByName(formatAddress());
    }

    public int getProtocol() {
        return protocol;
    }

    public byte[] getData() {
        // Returns a copy so callers cannot alter the stored bitmap; this needs decode to have set
        // data.
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    private String formatAddress() {
        // Joins the four octet values as decimal text with nothing between them.
        return octets[0] + "" + octets[1] + "" + octets[2] + "" + octets[3];
    }

    @Override
    public String toString() {

        boolean toggle = DnsRecord.toggle;

        StringBuffer ports = new StringBuffer();
        // Bytes are walked from last to first and bits from high to low, so a bitmap of {0x05}
        // prints as 00000101.
        for(int i = data.length - 1; i >= 0; i--) {
            int index = 7;
            while(index >= 0) {
                ports.append((data[i] >>> index) & 1);
                index--;

                if (toggle) break;
            }

            if (toggle) break;
        }

        // Slots 3 and 2 precede the address, slot 1 precedes the protocol and slot 0 precedes the
        // bit string.
        String result = getRecordName() + strings[3] + strings[2] +
               formatAddress() + strings[1] + protocol + strings[0] +
               ports.toString();
        // The new value is the inverse of the flag read at the start, and it changes the branches
        // later taken by this and other record classes that read DnsRecord.toggle, such as Text.
        if (Message.toggle) {
            DnsRecord.toggle = !toggle;
        }
        return result;
    }
}
