/*
 * Writes and reads an IPv4 address as its raw four bytes, in the order that getAddress returns
 * them.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;

public class InetAddressCodec
{
  public static void writeValue(Inet4Address address, OutputStream output)
    throws IOException
  {
    output.write(address.getAddress());
  }

  public static Inet4Address readValue(InputStream input)
    throws IOException
  {
    // Given a four-byte array, getByAddress returns an Inet4Address, so the cast on the next line
    // holds for a full read.
    byte[] bytes = IoUtils.readFully(new byte[4], input);
    return (Inet4Address) Inet4Address.getByAddress(bytes);
  }

  private InetAddressCodec()
  {
  }
}
