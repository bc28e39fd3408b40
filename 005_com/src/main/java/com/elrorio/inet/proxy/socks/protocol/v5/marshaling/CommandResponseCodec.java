/*
 * Reads and writes a command response as a version byte, a status byte, a reserved byte, an
 * address in InetAddressCodec's typed form and a two-byte port, in that order. Reading checks the
 * version through the inherited assertVersionSupported, while writing always emits version 5 and
 * reserved 0. The masks widen signed bytes, so a status byte 0xFF reads as 255 rather than -1.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.ShortFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class CommandResponseCodec extends BaseCodec {

    private static final int RESERVED = 0;

    @Override
    public Message read(InputStream in) throws IOException {
        assertVersionSupported(ByteCodec.readByte(in) & 0xff);
        int status = ByteCodec.readByte(in) & 0xff;
        // The reserved byte is consumed and dropped so that the address read starts at its type
        // byte.
        ByteCodec.readByte(in);
        InetAddress address = InetAddressCodec.readValue(in);
        int port = ShortFormat.readShort(in) & 0xffff;
        return new CommandResponse(status, address, port);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        CommandResponse response = (CommandResponse) message;
        ByteCodec.writeByte((byte) 5, out);
        ByteCodec.writeByte((byte) response.status, out);
        ByteCodec.writeByte((byte) RESERVED, out);
        InetAddressCodec.writeValue(response.boundAddress, out);
        // The cast keeps the low 16 bits, so port 50000 goes out as short -15536, and read's
        // 0xffff mask turns it back into 50000.
        ShortFormat.writeShort((short) response.boundPort, out);
    }
}
