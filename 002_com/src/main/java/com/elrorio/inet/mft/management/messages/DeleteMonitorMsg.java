package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteMonitorMsg
  extends ManagerMsg
{
  private final String domainName;
  private final String monitorName;
  
  public static DeleteMonitorMsg createOutgoing(Session session, String domainName, String monitorName)
  {
    return new DeleteMonitorMsg(session, new GetIdRequest(session).fire().getId(), domainName, monitorName);
  }
  
  public DeleteMonitorMsg(Session session, long affixedId, String domainName, String monitorName)
  {
    super(session, affixedId);
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(monitorName);
    this.monitorName = monitorName;
  }
  
  public String getDomainName()
  {
    return domainName;
  }
  
  public String getMonitorName()
  {
    return monitorName;
  }
  
  public String getName()
  {
    return strings[0];
  }
  
  public String getParametersString()
  {
    return new StringBuffer().append(strings[1]).append(id).append(strings[2]).append(domainName).append(strings[3]).append(monitorName).toString();
  }
  
  protected void accept(EventHandler handler)
  {
    ((DeleteMonitorMsg$Handler)handler).handle(this);
  }
  
  // Encoded string table, decoded once at class load.
  private static final String[] strings = { unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")) };
  
  private static char[] toChars(String s)
  {
    char[] arr = s.toCharArray();
    int count = arr.length;
    
    if (count < 2) {
      int index = 0;
      
      char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x44));
    }
    
    return arr;
  }
  
  private static String unmask(char[] v)
  {
    int n = v.length;
    for (int i = 0; n > i; i++)
    {
      int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? '\006' : i % 5 == 2 ? '~' : i % 5 == 1 ? 't' : i % 5 == 0 ? 'X' : 'D')));
    }
    return new String(v).intern();
  }
}
