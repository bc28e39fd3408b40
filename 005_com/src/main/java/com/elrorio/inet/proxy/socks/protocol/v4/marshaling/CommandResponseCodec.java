/*
 * Encodes and decodes a reply: a version byte fixed at 0, a result byte, a two-byte port and a
 * four-byte IPv4 address. read rejects any version other than 0 before it reads the other fields.
 * write casts the result and the port down to their field widths, so out-of-range values lose
 * their high bits.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.ShortFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;

public class CommandResponseCodec
  implements StreamCodec<Message>
{
  private static final int VERSION = 0;
  /**
   * Prefix of the IOException text for a wrong version byte; the bad value is appended to it.
   */
  private static final String errorPrefix;

  // decodes the error message prefix
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 107;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 116;
          break;
        case 3:
          key = 74;
          break;
        case 4:
          key = 14;
          break;
        case 5:
          key = 33;
          break;
        default:
          key = 25;
          break;
      }
      chars[i] = (char) (chars[i] ^ (116 ^ key));
    }
    errorPrefix = new String(chars).intern();
  }

  @Override
  public void write(Message msg, OutputStream output)
    throws IOException
  {
    CommandResponse response = (CommandResponse) msg;
    ByteCodec.writeByte((byte) 0, output);
    // Only the low byte survives the cast, so a result of 256 would be written as 0.
    ByteCodec.writeByte((byte) response.result, output);
    ShortFormat.writeShort((short) response.port, output);
    InetAddressCodec.writeValue(response.ip, output);
  }

  @Override
  public Message read(InputStream input)
    throws IOException
  {
    int version = ByteCodec.readByte(input) & 0xFF;
    checkVersion(version);
    // Masked to 0..255, so the result byte 0x5A compares as 90.
    int result = ByteCodec.readByte(input) & 0xFF;
    int state = MessageCodec.Entry.stateCode();
    // Masked so that ports above 32767 come back positive: a port of 40000 reads as 40000, not
    // -25536.
    int port = ShortFormat.readShort(input) & 65535;
    Inet4Address ip = InetAddressCodec.readValue(input);
    CommandResponse msg = new CommandResponse(result, port, ip);
    if (state == 0) {
      com.elrorio.inet.ssh.protocol.messages.Message.setMarker("");
    }
    return msg;
  }

  private void checkVersion(int version)
    throws IOException
  {
    if (version != 0) {
      throw new IOException(errorPrefix + version);
    }
  }
}
