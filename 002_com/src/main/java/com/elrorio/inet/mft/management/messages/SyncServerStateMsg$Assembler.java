package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg$Assembler
  implements ManagerMsgAssembler
{

  public Class getMessageClass()
  {
    return SyncServerStateMsg.messageClass == null
        ? (SyncServerStateMsg.messageClass = SyncServerStateMsg.loadClass(strings[0]))
        : SyncServerStateMsg.messageClass;
  }

  public int getMessageType()
  {
    return 29;
  }

  public void store(ManagerMsg message, OutputStream out)
    throws IOException
  {
    SyncServerStateMsg msg = (SyncServerStateMsg)message;
    XmlObjectAssembler.store(msg.getManagerConfiguration(), out);
    BytesCodec.writeString(msg.getSubstitution(), strings[1], out);
  }

  public ManagerMsg restore(Session session, long id, InputStream in)
    throws IOException
  {
    ManagerConfiguration managerConfiguration = (ManagerConfiguration)XmlObjectAssembler.restore(in);
    String substitution = BytesCodec.readString(in, strings[1]);
    return new SyncServerStateMsg(session, id, managerConfiguration, substitution);
  }

  private static final String strings[] = {
          xorToString(toXorChars("")),
          xorToString(toXorChars(""))
  };

  private static char[] toXorChars(String input)
  {
    char achar[] = input.toCharArray();
    if (achar.length == 1)
    {
      int i = 0;
      achar[i] ^= i * achar.length * 29 + 28;
    }
    return achar;
  }

  private static String xorToString(char[] input)
  {
    int alen = input.length;
    char achar[] = input;
    for (int i = 0; alen > i; i++)
    {
      int g;
      switch (i % 5)
      {
        case 0:
          g = 82;
          break;

        case 1:
          g = 124;
          break;

        case 2:
          g = 36;
          break;

        case 3:
          g = 6;
          break;

        case 4:
        default:
          g = 28;
          break;
      }
      achar[i] = (char) (achar[i] ^ g);
    }

    return new String(achar).intern();
  }
}
