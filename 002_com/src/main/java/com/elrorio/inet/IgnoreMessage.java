/*
 * Models a packet of type 2 whose only content is an opaque byte array, with paired read and write
 * paths for raw streams and for PacketReader/PacketWriter. The raw-stream reader never throws,
 * because any failure falls back to an empty payload, while the PacketReader variant lets
 * IOException escape. accept hands the message to a MessageVisitor and returns that visitor's
 * answer.
 */
package com.elrorio.inet;

import com.elrorio.inet.messages.PacketReader;

import com.elrorio.inet.client.Message;
import com.elrorio.inet.messages.PacketWriter;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IgnoreMessage extends Packet {

    // public constants

    public static final int IGNORE_TYPE = 2;

    // buffer vars

    private final byte[] data;
    public static IgnoreMessage readFrom(InputStream input) {
        // Any Exception thrown while reading is swallowed, so a truncated or failing stream yields
        // a message with a zero-length payload instead of an error.
        try {
            byte[] b = BytesCodec2.readBytes(input);
            return new IgnoreMessage(b);
        } catch (Exception e) {
            // fall through
        }

        return new IgnoreMessage(new byte[0]);
    }

    public static Packet readFrom(PacketReader input) throws IOException {
        // Unlike the stream variant, this one rejects a null reader up front and lets read errors
        // reach the caller.
        Assert.notNull(input);
        byte[] b = input.readBytes();
        return new IgnoreMessage(b);
    }

    public IgnoreMessage(byte data[]) {
        super(IGNORE_TYPE);
        Assert.notNull(data);
        // The array is kept by reference and not copied, so later changes by the caller show up in
        // getData and in what writeTo sends.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        BytesCodec2.writeBytes(data, output);
    }
    public void writeTo(PacketWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeBytes(data);
    }

    // message interface
    
    public boolean accept(MessageVisitor visitor) {
        // The result is whatever the visitor's visit method returns for this type.
        return (visitor.visit(this));
    }

    public String toString() {
        // Every instance returns the same fixed string, and the payload is not included.
        return text;
    }

    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input is changed here; longer or empty arrays pass through as they
        // are.
        if (chars.length == 1) {
            chars[0] ^= 22;
        }
        return chars;
    }

    // unmasks a string XORed with a repeating five-value key
    private static String unmaskString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 73 : i % 5 == 1 ? 79 : i % 5 == 2 ? 21 : i % 5 == 3 ? 80 : 22));
        }
        return new String(chars).intern();
    }


    /* constants holder */
    private static final String text = unmaskString(toMaskedChars(""));
}
