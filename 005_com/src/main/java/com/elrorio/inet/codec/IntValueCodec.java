/*
 * Sends an IntValue as one int through IntSerializer. read wraps the int it reads in a new
 * IntValue.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.IntValue;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.IntSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntValueCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new IntValue(IntSerializer.readInt(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        // Casting to IntValue rejects any other FtpMessage type with ClassCastException before
        // anything is written.
        IntValue intValue = (IntValue)message;
        IntSerializer.writeInt(intValue.value, out);
    }
}
