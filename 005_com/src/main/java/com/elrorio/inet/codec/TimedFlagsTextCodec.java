/*
 * Encodes a TimedFlagsText as a UTF-8 string, a long time and two booleans, in that order. read
 * consumes the four values in the same sequence to build a new TimedFlagsText.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.TimedFlagsText;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.BooleanSerializer;
import com.elrorio.util.codec.LongSerializer;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TimedFlagsTextCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // The two booleans are read in left-to-right argument order, so the first one read becomes
        // firstFlag and the second becomes secondFlag.
        return new TimedFlagsText(StringSerializer.readString(StandardCharsets.UTF_8, in), LongSerializer.readLong(in), BooleanSerializer.readBoolean(in), BooleanSerializer.readBoolean(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        TimedFlagsText timedFlagsText = (TimedFlagsText)message;
        StringSerializer.writeString(timedFlagsText.text, StandardCharsets.UTF_8, out);
        LongSerializer.writeLong(timedFlagsText.time, out);
        // firstFlag must come before secondFlag. Since both are booleans, swapping them would
        // still decode without error but would exchange their values.
        BooleanSerializer.writeBoolean(timedFlagsText.firstFlag, out);
        BooleanSerializer.writeBoolean(timedFlagsText.secondFlag, out);
    }
}
