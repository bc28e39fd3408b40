package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteMonitorMsg$Assembler
  implements ManagerMsgAssembler
{
  // Encoded string table, decoded once at class load.
  private static final String[] strings = { unmask(toChars("")), unmask(toChars("")) };
  
  public int getMessageType()
  {
    return 141;
  }
  
  public Class getMessageClass()
  {
    return DeleteMonitorMsg.class;
  }
  
  public void store(ManagerMsg msg, OutputStream out)
    throws IOException
  {
    com.elrorio.inet.mft.management.messages.DeleteMonitorMsg concreteMsg = (com.elrorio.inet.mft.management.messages.DeleteMonitorMsg)msg;
    
    BytesCodec.writeString(concreteMsg.getDomainName(), strings[1], out);
    BytesCodec.writeString(concreteMsg.getMonitorName(), strings[1], out);
  }
  
  public ManagerMsg restore(Session session, long affixedId, InputStream in)
    throws IOException
  {
    String domainName = BytesCodec.readString(in, strings[1]);
    String monitorName = BytesCodec.readString(in, strings[1]);
    
    return new com.elrorio.inet.mft.management.messages.DeleteMonitorMsg(session, affixedId, domainName, monitorName);
  }
  
  private static char[] toChars(String s) {
    char[] arr = s.toCharArray();
    int count = arr.length;
    
    if (count < 2) {
      int index = 0;
      
      char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x38));
    }
    
    return arr;
  }
  
  private static String unmask(char[] v) {
    int n = v.length;
    for (int i = 0; n > i; i++)
    {
      int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? 'J' : i % 5 == 2 ? 'b' : i % 5 == 1 ? 'a' : i % 5 == 0 ? 'r' : '8')));
    }
    return new String(v).intern();
  }
}
