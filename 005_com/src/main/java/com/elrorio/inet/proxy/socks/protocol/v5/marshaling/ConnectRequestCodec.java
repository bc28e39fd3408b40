/*
 * Reads and writes the body of a connect request as an address in InetAddressCodec's typed form
 * followed by a two-byte port. It reads no version or command byte, so the stream must already sit
 * at the address type byte when read is called.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.codec.ShortFormat;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class ConnectRequestCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        InetAddress address = InetAddressCodec.readValue(in);
        // Masking turns a negative short back into the unsigned range 0 to 65535.
        int port = ShortFormat.readShort(in) & 0xffff;
        return new ConnectRequest(address, port);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        ConnectRequest request = (ConnectRequest) message;
        InetAddressCodec.writeValue(request.destinationAddress, out);
        // Only the low 16 bits survive the cast, so a port above 65535 wraps.
        ShortFormat.writeShort((short) request.port, out);
    }
}
