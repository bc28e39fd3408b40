/*
 * A message of type code 1 that carries a 32-bit reason code, a description and a language tag. It
 * has two encodings. In the stream form, the type byte from the base class is followed by a 4-byte
 * code and two length-prefixed byte arrays, with the description in the charset strings[1] and the
 * tag in strings[0]. The PacketWriter form writes the same fields through the writer. Neither
 * readFrom reads the type byte that writeTo emits first.
 */
package com.elrorio.inet;

import com.elrorio.inet.serial.PacketReader;
import com.elrorio.inet.serial.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReasonMessage extends BaseMessage {
    public static ReasonMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // Reads through the int form, so a code of 4294967295 arrives here as -1 after widening.
        // writeUIntStrict later writes its low 32 bits back unchanged.
        long reasonCode = LongIO.readInt(in);
        // Charsets must match writeTo: the description uses strings[1] and the tag uses
        // strings[0].
        String description = new String(BytesCodec2.readBytesStrict(in),
                strings[1]);
        String languageTag = new String(BytesCodec2.readBytesStrict(in),
                strings[0]);

        return new ReasonMessage(reasonCode,
                description,
                languageTag);
    }

    /**
     * Returns BaseMessage, the type that BaseMessage.createFrom casts the factory result to.
     */
    public static BaseMessage readFrom(PacketReader reader) throws IOException {
        Assert.notNull(reader);

        long reasonCode = reader.readUInt32();
        String description = reader.readString();
        String languageTag = reader.readString();

        return new ReasonMessage(reasonCode,
                description,
                languageTag);
    }

    public static final int TYPE = 1;

    /**
     * The reason code is not range-checked. Only the two strings are required to be non-null.
     */
    public ReasonMessage(long reasonCode,
                         String description,
                         String languageTag) {
        super(TYPE);
        Assert.notNull(description);
        Assert.notNull(languageTag);

        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The type byte goes first, then the fields in the same order that readFrom reads them.
        super.writeTo(out);
        LongIO.writeUIntStrict(reasonCode, out);
        BytesCodec2.writeBytesStrict(description.getBytes(strings[1]),
                out);
        BytesCodec2.writeBytesStrict(languageTag.getBytes(strings[0]), out);
    }

    public void writeTo(PacketWriter writer) throws IOException {
        super.writeTo(writer);

        writer.writeUInt32(reasonCode);
        writer.writeString(description);
        writer.writeString(languageTag);
    }

    /**
     * Double dispatch: the visitor's ReasonMessage overload runs, and its return value is passed
     * through.
     */
    public boolean accept(MessageVisitor visitor) {
        return visitor.visit(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        // Builds the text from labels in the string table, each followed by its field value.
        buf.append(strings[2]);

        buf.append(strings[4]).append(reasonCode);
        buf.append(strings[5]).append(description);
        buf.append(strings[3]).append(languageTag);
        buf.append("");

        return buf.toString();
    }

    private final long reasonCode;
    private final String description;
    private final String languageTag;
    private static final String[] strings;

    static {
        strings = new String[6];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets an extra XOR with 9 before the positional pass in
            // xorDecode.
            chars[0] ^= 9;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i == 0 | i == 0 ?
                    (i % 5 == 0 ? 41 :
                            (i % 5 == 1 ? 62 :
                                    (i % 5 == 2 ? 39 :
                                            (i % 5 == 3 ? 32 : 9)))) : ((i == 0 || i % 5 == 0) ? 41 : (i % 5 == 1 ? 62 : (i % 5 == 2 ? 39 : (i % 5 == 3 ? 32 : 9)))));
        }
        return new String(chars).intern();
    }
}
