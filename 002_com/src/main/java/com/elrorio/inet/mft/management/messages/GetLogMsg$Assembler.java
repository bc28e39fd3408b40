package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLogMsg$Assembler implements ManagerMsgAssembler
{
  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };

  public int getMessageType()
  {
    return 70;
  }

  public Class getMessageClass()
  {
    if (GetLogMsg.messageClass == null)
    {
      GetLogMsg.messageClass = GetLogMsg.loadClass(encodedStrings[1]);
    }
    return GetLogMsg.messageClass;
  }

  public void store(ManagerMsg managermsg, OutputStream outputstream)
    throws IOException
  {
    GetLogMsg getlogmsg = (GetLogMsg)managermsg;
    BytesCodec.writeString(getlogmsg.getDomainName(), encodedStrings[0], outputstream);
    UnsignedInt.writeUInt((long) getlogmsg.getLines(), outputstream);
  }

   public ManagerMsg restore(Session session, long id, InputStream inputstream)
    throws IOException
  {
    String domainName = BytesCodec.readString(inputstream, encodedStrings[0]);
    int lines = (int)UnsignedInt.readUInt(inputstream);
    return new GetLogMsg(session, id, domainName, lines);
  }

  private static char[] toXorChars(String s)
  {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
    {
      ac[0] = (char) (0x1e ^ ac[0]);
    }
    return ac;
  }

  // Decodes the XOR-obfuscated string constants.
  private static String decodeString(char ac[])
  {
    for (int i = 0, j = ac.length; i < j; i++)
    {
      char c = '\u001E';
      switch (i % 5)
      {
      case 0:
        c = '\t';
        break;
      case 1:
        c = 'X';
        break;
      case 2:
        c = 'E';
        break;
      case 3:
        c = 'Z';
        break;
      case 4:
        c = '\u001E';
        break;
      default:
        break;
      }

      ac[i] = (char) (ac[i] ^ c);

    }
    return (new String(ac)).intern();
  }
}
