package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreResourceMsg$Assembler
  implements ManagerMsgAssembler
{

  public Class getMessageClass()
  {
    return StoreResourceMsg.messageClass == null
        ? (StoreResourceMsg.messageClass = StoreResourceMsg.loadClass(strings[1]))
        : StoreResourceMsg.messageClass;
  }

  public int getMessageType()
  {
    return 60;
  }

  public void store(ManagerMsg message, OutputStream out)
    throws IOException
  {
    StoreResourceMsg srm = (StoreResourceMsg) message;
    BytesCodec.writeString(srm.getDomainName(), strings[0], out);
    XmlObjectAssembler.store(srm.getDescriptor(), out);
  }

  public ManagerMsg restore(Session session, long id, InputStream in)
    throws IOException
  {
    String domainName = BytesCodec.readString(in, strings[0]);
    ResourceDescriptor descriptor = (ResourceDescriptor) XmlObjectAssembler.restore(in);
    return new StoreResourceMsg(session, id, domainName, descriptor);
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
      achar[i] ^= i * achar.length * 80 + 19;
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
          g = 64;
          break;

        case 1:
          g = 57;
          break;

        case 2:
          g = 44;
          break;

        case 3:
          g = 89;
          break;

        case 4:
        default:
          g = 19;
          break;
      }
      achar[i] = (char) (achar[i] ^ g);
    }

    return new String(achar).intern();
  }
}
