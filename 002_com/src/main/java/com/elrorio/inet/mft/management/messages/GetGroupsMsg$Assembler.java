package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetGroupsMsg$Assembler implements ManagerMsgAssembler
{
  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };

  public int getMessageType()
  {
    return 50;
  }

  public Class getMessageClass()
  {
    if (GetGroupsMsg.messageClass == null)
    {
      GetGroupsMsg.messageClass = GetGroupsMsg.loadClass(encodedStrings[1]);
    }
    return GetGroupsMsg.messageClass;
  }

  public void store(ManagerMsg managermsg, OutputStream outputstream)
    throws IOException
  {
    GetGroupsMsg getgroupsmsg = (GetGroupsMsg) managermsg;
    BytesCodec.writeString(getgroupsmsg.getDomainName(), encodedStrings[0], outputstream);
  }

  public ManagerMsg restore(Session session, long id, InputStream inputstream)
    throws IOException
  {
    String domainName = BytesCodec.readString(inputstream, encodedStrings[0]);
    return new GetGroupsMsg(session, id, domainName);
  }

  private static char[] toXorChars(String s)
  {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
    {
      ac[0] = (char) (0x6a ^ ac[0]);
    }
    return ac;
  }

  // Decodes the XOR-obfuscated string constants.
  private static String decodeString(char ac[])
  {
    for (int i = 0, j = ac.length; i < j; i++)
    {
      char c = '\u006A';
      switch (i % 5)
      {
      case 0:
        c = '\u0077';
        break;
      case 1:
        c = '\u0005';
        break;
      case 2:
        c = '\u006a';
        break;
      case 3:
        c = '\u0044';
        break;
      case 4:
        c = '\u006a';
        break;
      default:
        break;
      }

      ac[i] = (char) (ac[i] ^ c);

    }
    return (new String(ac)).intern();
  }
}
