/*
 * Writes transfer messages with inet.codec codecs, reads them back, and checks that the reader
 * stops exactly where the writer ended. Also checks a GreetingReply whose encoding is cut short
 * and an ErrorReply whose code is kept to one unsigned byte.
 */
package com.elrorio.inet.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.transfer.protocol.message.ErrorCode;
import com.elrorio.inet.transfer.protocol.message.ErrorReply;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.GreetingReply;
import com.elrorio.inet.transfer.protocol.message.OpenDataCommand;
import com.elrorio.inet.transfer.protocol.message.PortCommand;
import com.elrorio.util.io.Codec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

/** The transfer session's messages through the program's own codecs (inet.codec). */
public class TransferMessageCodecTest {

    private static FtpMessage roundTrip(Codec<FtpMessage> codec, FtpMessage message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(message, out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        FtpMessage read = codec.read(in);
        // An available() of 0 means the reader consumed every written byte, so no trailing field
        // was left unread.
        assertEquals("the reader consumes what the writer wrote", 0, in.available());
        return read;
    }

    @Test
    public void aDataCommandAndItsPortCrossTheWire() throws IOException {
        OpenDataCommand open = (OpenDataCommand) roundTrip(new TimedFlagTextCodec(),
            new OpenDataCommand("/in/r\u00e9sum\u00e9.txt", 1700000000123L, true));
        assertEquals("/in/r\u00e9sum\u00e9.txt", open.path);
        assertEquals(1700000000123L, open.time);
        assertTrue(open.flag);

        PortCommand port = (PortCommand) roundTrip(new TextIntBytesCodec(),
            new PortCommand("127.0.0.1", 50021, new byte[] {1, 2, (byte) 0xff}));
        assertEquals("127.0.0.1", port.host);
        assertEquals(50021, port.port);
        assertArrayEquals(new byte[] {1, 2, (byte) 0xff}, port.data);
    }

    @Test
    public void aGreetingWithoutItsLengthGetsTheDefaultLength() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new IntPairCodec().write(new GreetingReply(7, 99), out);
        // Keeps the first half of the written bytes, which with two equal-width values is the
        // first value alone. Reading then reaches end of input where the second value would be,
        // and the reply gets length 10 instead of the 99 that was written.
        byte[] typeOnly = java.util.Arrays.copyOf(out.toByteArray(), out.size() / 2);
        GreetingReply reply = (GreetingReply) new IntPairCodec().read(new ByteArrayInputStream(typeOnly));
        assertEquals(7, reply.type);
        assertEquals(10, reply.length);
    }

    @Test
    public void anErrorCodeTravelsAsOneUnsignedByte() throws IOException {
        ErrorReply high = (ErrorReply) roundTrip(new ErrorCodeCodec(), new ErrorReply(ErrorCode.forCode(255)));
        // 255 is the largest value one unsigned byte holds, and it must come back as 255, not as
        // -1.
        assertEquals(255, high.errorCode.code);
        ErrorReply wrapped = (ErrorReply) roundTrip(new ErrorCodeCodec(), new ErrorReply(ErrorCode.forCode(257)));
        // 257 keeps only its low eight bits: 257 − 256 = 1.
        assertEquals(1, wrapped.errorCode.code);
    }
}
