package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLicenseMsg$Assembler implements ManagerMsgAssembler
{
  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };

  public int getMessageType()
  {
    return 16;
  }

  public Class getMessageClass()
  {
    if (GetLicenseMsg.messageClass == null)
    {
      GetLicenseMsg.messageClass = GetLicenseMsg.loadClass(encodedStrings[1]);
    }
    return GetLicenseMsg.messageClass;
  }

  public void store(ManagerMsg managermsg, OutputStream outputstream)
    throws IOException
  {
    Assert.areEqual(getMessageClass(), managermsg.getClass(), encodedStrings[0]);
  }

  public ManagerMsg restore(Session session, long id, InputStream inputstream)
    throws IOException
  {
    return new GetLicenseMsg(session, id);
  }

  private static char[] toXorChars(String s)
  {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
    {
      ac[0] = (char) (0x5f ^ ac[0]);
    }
    return ac;
  }

  // Decodes the XOR-obfuscated string constants.
  private static String decodeString(char ac[])
  {
    for (int i = 0, j = ac.length; i < j; i++)
    {
      char c = '_';
      switch (i % 5)
      {
      case 0:
        c = '!';
        break;
      case 1:
        c = '9';
        break;
      case 2:
        c = '%';
        break;
      case 3:
        c = 'A';
        break;
      case 4:
        c = '_';
        break;
      default:
        break;
      }

      ac[i] = (char) (ac[i] ^ c);

    }
    return (new String(ac)).intern();
  }
}
