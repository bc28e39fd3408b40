package com.elrorio.inet.sftp.protocol.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.Codec;

import java.util.Arrays;

public class MessageCodec$Entry {

  public final int messageCode;

  public final Codec<Message> codec;

  public final Class[] messageClasses;

  public MessageCodec$Entry(int messageCode, Codec<Message> codec, Class... messageClasses) {
    this.messageCode = messageCode;
    ArgChecks.requireNonNull(messageClasses);
    this.messageClasses = messageClasses;
    ArgChecks.requireNonNull(codec);
    this.codec = codec;
  }

  @Override
  public String toString() {
    return new StringBuilder()
            .append(strings[0])
            .append(messageCode)
            .append(strings[2])
            .append(codec)
            .append(strings[1])
            .append(Arrays.toString(messageClasses))
            .append('}')
            .toString();
  }

  private static int[] state;

  private static final String[] strings;

  // decodes the packed string table
  static {
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();

    setState(null);
    char chunkLength = '\u0013';
    int offset = -1;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int key;
        switch (pos % 7) {
          case 0:
            key = 98;
            break;
          case 1:
            key = 35;
            break;
          case 2:
            key = 25;
            break;
          case 3:
            key = 4;
            break;
          case 4:
            key = 2;
            break;
          case 5:
            key = 71;
            break;
          default:
            key = 115;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (47 ^ key));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      strings = decoded;
      break;
    }
  }

  public static void setState(int[] state) {
    MessageCodec$Entry.state = state;
  }

  ;

  public static int[] getState() {
    return MessageCodec$Entry.state;
  }

  ;

}
