/*
 * Encodes a TextEnum as two UTF-8 strings: its text, then its category's label. read turns the
 * label back into an ErrorCategory through ErrorCategory.fromLabel, so the category travels as its
 * label text rather than as a number.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.ErrorCategory;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.TextEnum;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextEnumCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // Java evaluates constructor arguments from left to right, so the first string read
        // becomes the text and the second becomes the category label, matching the order used in
        // write.
        return new TextEnum(StringSerializer.readString(StandardCharsets.UTF_8, in), ErrorCategory.fromLabel(StringSerializer.readString(StandardCharsets.UTF_8, in)));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        TextEnum textEnum = (TextEnum)message;
        StringSerializer.writeString(textEnum.text, StandardCharsets.UTF_8, out);
        // The label written here must be one that fromLabel in read can resolve back to the same
        // category.
        StringSerializer.writeString(textEnum.category.label, StandardCharsets.UTF_8, out);
    }
}
