package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestAuthenticationServiceMsg$Assembler
  implements ManagerMsgAssembler
{

  public Class getMessageClass()
  {
    return TestAuthenticationServiceMsg.messageClass == null
        ? (TestAuthenticationServiceMsg.messageClass = TestAuthenticationServiceMsg.loadClass(strings[1]))
        : TestAuthenticationServiceMsg.messageClass;
  }

  public int getMessageType()
  {
    return 120;
  }

  public void store(ManagerMsg message, OutputStream out)
    throws IOException
  {
    TestAuthenticationServiceMsg testAuthServicMsg = (TestAuthenticationServiceMsg) message;
    XmlObjectAssembler.store(testAuthServicMsg.getDescriptor(), out);
    BytesCodec.writeString(testAuthServicMsg.getLogin(), strings[0], out);
    BytesCodec.writeString(testAuthServicMsg.getPassword(), strings[0], out);
  }

  public ManagerMsg restore(Session session, long id, InputStream in)
    throws IOException
  {
    ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
    String login = BytesCodec.readString(in, strings[0]);
    String password = BytesCodec.readString(in, strings[0]);
    return new TestAuthenticationServiceMsg(session, id, descriptor, login, password);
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
      achar[i] ^= i * achar.length * 48 + 87;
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
          g = 18;
          break;

        case 1:
          g = 26;
          break;

        case 2:
          g = 117;
          break;

        case 3:
          g = 105;
          break;

        case 4:
        default:
          g = 87;
          break;
      }
      achar[i] = (char) (achar[i] ^ g);
    }

    return new String(achar).intern();
  }
}
