package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetKeystoreMsg$Assembler implements ManagerMsgAssembler
{
  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };

  public int getMessageType()
  {
    return 13;
  }

  public Class getMessageClass()
  {
    if (GetKeystoreMsg.messageClass == null)
    {
      GetKeystoreMsg.messageClass = GetKeystoreMsg.loadClass(encodedStrings[1]);
    }
    return GetKeystoreMsg.messageClass;
  }

  public void store(ManagerMsg managermsg, OutputStream outputstream)
    throws IOException
  {
    Assert.areEqual(getMessageClass(), managermsg.getClass(), encodedStrings[0]);
  }

  public ManagerMsg restore(Session session, long id, InputStream inputstream)
    throws IOException
  {
    return new GetKeystoreMsg(session, id);
  }

  private static char[] toXorChars(String s)
  {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
    {
      ac[0] = (char) (0x7c ^ ac[0]);
    }
    return ac;
  }

  // Decodes the XOR-obfuscated string constants.
  private static String decodeString(char ac[])
  {
    for (int i = 0, j = ac.length; i < j; i++)
    {
      char c = '\u007C';
      switch (i % 5)
      {
      case 0:
        c = '\t';
        break;
      case 1:
        c = '\u004F';
        break;
      case 2:
        c = '2';
        break;
      case 3:
        c = 'x';
        break;
      case 4:
        c = '|';
        break;
      default:
        break;
      }

      ac[i] = (char) (ac[i] ^ c);

    }
    return (new String(ac)).intern();
  }
}
