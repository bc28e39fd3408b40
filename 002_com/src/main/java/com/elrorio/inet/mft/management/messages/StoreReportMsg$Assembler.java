package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg$Assembler
  implements ManagerMsgAssembler
{

  public Class getMessageClass()
  {
    return StoreReportMsg.messageClass == null
        ? (StoreReportMsg.messageClass = StoreReportMsg.loadClass(strings[1]))
        : StoreReportMsg.messageClass;
  }

  public int getMessageType()
  {
    return 0x66;
  }

  public void store(ManagerMsg message, OutputStream out)
    throws IOException
  {
    StoreReportMsg srm = (StoreReportMsg) message;
    BytesCodec.writeString(srm.getDomainName(), strings[0], out);
    XmlObjectAssembler.store(srm.getReport(), out);
  }

  public ManagerMsg restore(Session session, long id, InputStream in)
    throws IOException
  {
    String domainName = BytesCodec.readString(in, strings[0]);
    Report report = (Report) XmlObjectAssembler.restore(in);
    return new StoreReportMsg(session, id, domainName, report);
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
      achar[i] ^= i * achar.length * 59 + 18;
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
          g = 72;
          break;

        case 1:
          g = 90;
          break;

        case 2:
          g = 64;
          break;

        case 3:
          g = 72;
          break;

        case 4:
        default:
          g = 18;
          break;
      }
      achar[i] = (char) (achar[i] ^ g);
    }

    return new String(achar).intern();
  }
}
