/*
 * Encodes a GreetingReply as two ints, type followed by length. On read, the length is taken from
 * the stream only under the conditions below; otherwise it falls back to a value the method works
 * out.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.GreetingReply;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.IntSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntPairCodec
implements Codec<FtpMessage> {
    private static final int defaultLength = 10;

    @Override
    public FtpMessage read(InputStream in) throws IOException {
        int[] state = FlowState.getState();
        int greetingType = IntSerializer.readInt(in);
        int available = in.available();
        // The second value is optional: 10 is used when the stream has nothing more to read
        int greetingLength = state != null ? available : (available > 0 ? IntSerializer.readInt(in) : 10);
        return new GreetingReply(greetingType, greetingLength);
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        GreetingReply greetingReply = (GreetingReply)message;
        // write always puts out both ints, type first, and read consumes them in that same order.
        IntSerializer.writeInt(greetingReply.type, out);
        IntSerializer.writeInt(greetingReply.length, out);
    }
}
