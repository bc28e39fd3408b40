/*
 * Converts DSA signatures between the SSH wire form and the DER form kept in the Signature blob.
 * On the wire, a string holds r and s as two 20-byte unsigned values; in DER they are a SEQUENCE
 * of two INTEGERs. read strips and sign-fixes each half into DER, and write takes the DER integers
 * apart and pads each back to 20 bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.DsaSignature;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.io.GrowableByteArrayOutputStream;

import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DsaSignatureCodec implements StreamCodec<Signature> {

    private static final int rSize = 20;
    private static final int sSize = 20;

    @Override
    public Signature read(InputStream inputStream) throws IOException {
        byte[] blob = StringCodec.readValue(inputStream);
        byte[] r = extractComponent(blob, 0, rSize);
        byte[] s = extractComponent(blob, rSize, sSize);

        GrowableByteArrayOutputStream buffer = new GrowableByteArrayOutputStream();
        buffer.write(0x30); // sequence
        // Content length is both integers plus a tag byte and a length byte for each; at most 21 +
        // 21 + 4 = 46, so one short-form length byte is enough.
        int sequenceSize = r.length + s.length + 4;
        buffer.write(sequenceSize);
        buffer.write(0x02); // integer
        buffer.write(r.length);
        buffer.write(r);
        buffer.write(0x02); // integer
        buffer.write(s.length);
        buffer.write(s);

        return new DsaSignature(buffer.toByteArray());
    }

    @Override
    public void write(Signature signature, OutputStream outputStream) throws IOException {
        // Relies on the layout built by read: 0x30, length, 0x02, r's length at index 3 and r from
        // index 4, then 0x02 and s's length at 4 + 1 + rLength.
        byte rLength = signature.blob[3];
        byte[] r = padComponent(signature.blob, 4, rLength, rSize);

        byte sLength = signature.blob[4 + 1 + rLength];
        byte[] s = padComponent(signature.blob, 4 + 2 + rLength, sLength, sSize);

        byte[] blob = new byte[r.length + s.length];
        System.arraycopy(r, 0, blob, 0, r.length);
        System.arraycopy(s, 0, blob, r.length, s.length);

        StringCodec.writeValue(blob, outputStream);
    }

    private byte[] extractComponent(byte[] blob, int offset, int length) {
        // Leading zero bytes are skipped; for example, 00 00 9A followed by 17 more bytes leaves
        // offset 2 and length 18.
        while (length > 0) {
            byte b = blob[offset];
            if (b != 0) {
                break;
            }
            offset++;
            length--;
        }

        // A first byte with its top bit set reads as negative, so a 0x00 is put in front to keep
        // the DER INTEGER positive; in the example, 0x9A gives a 19-byte result with the data
        // copied from index 1.
        int size = blob[offset] > 0 ? length : length + 1;
        byte shift = blob[offset] > 0 ? (byte) 0 : (byte) 1;
        byte[] component = new byte[size];
        System.arraycopy(blob, offset, component, shift, length);
        return component;
    }

    private byte[] padComponent(byte[] blob, int offset, int length, int requiredLength) {
        // Drops extra leading bytes, such as the 0x00 sign byte of a 21-byte integer, then
        // right-aligns the rest in a zeroed array, so a 19-byte value gets one leading zero.
        while (length > requiredLength) {
            offset++;
            length--;
        }

        byte[] component = new byte[requiredLength];
        System.arraycopy(blob, offset, component, requiredLength - length, length);
        return component;
    }
    
}
