/*
 * Writes a string as its bytes in the given charset followed by a single zero byte, and reads the
 * bytes up to that zero byte back into a string.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringCodec
{
  private static final byte[] terminator = { 0 };

  public static void writeValue(String value, Charset charset, OutputStream output)
    throws IOException
  {
    // A value containing a NUL character would be cut off at that point when read back. With
    // US-ASCII, characters that cannot be mapped are written as '?'.
    output.write(value.getBytes(charset));
    output.write(0);
  }

  public static String readValue(Charset charset, InputStream input)
    throws IOException
  {
    byte[] rc = IoUtils.readUntilDelimiter(input, terminator, false);
    return new String(rc, charset);
  }

  private StringCodec()
  {
  }
}
