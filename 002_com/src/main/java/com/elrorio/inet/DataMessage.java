/*
 * Packet that carries an opaque byte payload after the header its superclass writes. It has one
 * write path for raw streams and one for PacketWriter. Both writeTo variants emit the header first
 * and the payload second, so a reader has to take them in that order. accept hands the message to
 * a MessageVisitor and returns the visitor's answer.
 */
package com.elrorio.inet;

import com.elrorio.inet.messages.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class DataMessage extends Packet implements Message {

    /**
     * Held by reference. The constructor keeps the caller's array and getData returns it, so later
     * changes to that array change what gets written.
     */
    private final byte[] data;

    private static final String prefix = xorDecode(toXorSeed(""));

    public DataMessage(int typeCode, byte[] data) {
        super(typeCode);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        // Adds only the bare bytes, with no length of its own at this step. An empty array leaves
        // just the header on the stream.
        output.write(data);
    }

    public void writeTo(PacketWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeBytes(data);
    }

    /**
     * Double dispatch: the visitor's overload for DataMessage runs, and its boolean comes back
     * unchanged.
     */
    public boolean accept(MessageVisitor v) {
        return v.visit(this);
    }

    public String toString() {
        // Shows the decoded prefix followed by the inherited type code, never the payload.
        return new StringBuffer().append(prefix).append(typeCode).toString();
    }

    private static char[] toXorSeed(String encoded) {
        char[] seed = encoded.toCharArray();
        // A single-character seed is XORed with 0x7a, which is the same value xorDecode uses as
        // the key at indexes 4, 9, 14.
        if (seed.length == 1) {
            seed[0] = (char) (seed[0] ^ 0x7a);
        }
        return seed;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each char is XORed in place with a key picked by index modulo 5, and the result is
        // interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
