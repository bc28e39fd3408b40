/*
 * Reads and writes the body of a SOCKS v5 UDP associate request: an address handled by
 * InetAddressCodec, then a two-byte port. The version, code and reserved bytes are outside this
 * codec; CommandRequestCodec consumes them before delegating to a per-command codec.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AssociateUdpRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.ShortFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class AssociateUdpRequestCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {
        InetAddress address = InetAddressCodec.readValue(inputStream);
        // Masking with 0xffff maps the signed short to 0..65535, so a raw -1 becomes 65535.
        int port = ShortFormat.readShort(inputStream) & 0xffff;
        return new AssociateUdpRequest(address, port);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        AssociateUdpRequest request = (AssociateUdpRequest) message;
        InetAddressCodec.writeValue(request.destinationAddress, outputStream);
        // The short cast keeps the low 16 bits, so 65535 is written as 0xFFFF and 65536 wraps to
        // 0.
        ShortFormat.writeShort((short) request.port, outputStream);
    }
}
