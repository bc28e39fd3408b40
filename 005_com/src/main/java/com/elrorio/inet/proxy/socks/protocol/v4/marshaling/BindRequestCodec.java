/*
 * Encodes and decodes the body of a bind request: a two-byte port, a four-byte IPv4 address and a
 * NUL-terminated US-ASCII user id, in that order. The version and command bytes before the body
 * are handled by CommandRequestCodec, which hands the rest of the stream to this codec.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.BindRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.ShortFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.nio.charset.StandardCharsets;

public class BindRequestCodec
  implements StreamCodec<Message>
{
  @Override
  public void write(Message msg, OutputStream output)
    throws IOException
  {
    BindRequest message = (BindRequest) msg;
    ShortFormat.writeShort((short) message.port, output);
    InetAddressCodec.writeValue(message.ip, output);
    StringCodec.writeValue(message.userId, StandardCharsets.US_ASCII, output);
  }

  @Override
  public Message read(InputStream input)
    throws IOException
  {
    // The mask undoes sign extension, so a port of 65535 that was written as (short) -1 reads back
    // as 65535 again.
    int port = ShortFormat.readShort(input) & 65535;
    Inet4Address ip = InetAddressCodec.readValue(input);
    String userId = StringCodec.readValue(StandardCharsets.US_ASCII, input);
    return new BindRequest(port, ip, userId);
  }
}
