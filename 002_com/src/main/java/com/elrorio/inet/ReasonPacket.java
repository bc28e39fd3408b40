package com.elrorio.inet;

import com.elrorio.inet.client.Message;

import com.elrorio.inet.messages.PacketReader;
import com.elrorio.inet.messages.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReasonPacket extends Packet {
    public static final int TYPE = 1;

    private final long reasonCode;
    private final String description;
    private final String languageTag;

    public static ReasonPacket readFrom(InputStream input)
            throws IOException {
        Assert.notNull(input);

        int reasonCode = UnsignedInt.readInt(input);
        String description = new String(BytesCodec2.readTextBytes(input), strings[1]);
        String languageTag = new String(BytesCodec2.readTextBytes(input), strings[0]);

        return new ReasonPacket(reasonCode, description, languageTag);
    }

    public static Packet readFrom(PacketReader input)
            throws IOException {
        Assert.notNull(input);

        long reasonCode = (long) input.readUnsignedInt();
        String description = input.readString();
        String languageTag = input.readString();

        return new ReasonPacket(reasonCode, description, languageTag);
    }

    public ReasonPacket(long reasonCode, String description,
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

    public void writeTo(OutputStream output)
            throws IOException {
        super.writeTo(output);
        UnsignedInt.writeUIntStrict((long) reasonCode, output);
        BytesCodec2.writeTextBytes(description.getBytes(strings[1]), output);
        BytesCodec2.writeTextBytes(languageTag.getBytes(strings[0]), output);
    }

    public void writeTo(PacketWriter writer)
            throws IOException {
        super.writeTo(writer);
        writer.writeUnsignedInt((long) reasonCode);
        writer.writeString(description);
        writer.writeString(languageTag);
    }

    public boolean accept(
            MessageVisitor visitor) {
        return visitor.visit(this);
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(strings[5]);
        result.append(strings[2]).append(reasonCode);
        result.append(strings[4]).append(description);
        result.append(strings[3]).append(languageTag).append(""); //$NON-NLS-1$

        return result.toString();
    }

    private static final String[] strings;

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x64;
        return chars;
    }

    // Reverses the XOR mask applied to embedded strings.
    private static String unmaskString(char[] chars) {
        int length = 0;
        length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ "\u000e\\1\u001ed"
                    .charAt(i % "\u000e\\1\u001ed".length()));
        }
        return new String(chars).intern();
    }

    static {
        strings = new String[6];
        strings[0] = unmaskString(toMaskedChars(""));
        strings[1] = unmaskString(toMaskedChars(""));
        strings[2] = unmaskString(toMaskedChars(""));
        strings[3] = unmaskString(toMaskedChars(""));
        strings[4] = unmaskString(toMaskedChars(""));
        strings[5] = unmaskString(toMaskedChars(""));
    }
}
