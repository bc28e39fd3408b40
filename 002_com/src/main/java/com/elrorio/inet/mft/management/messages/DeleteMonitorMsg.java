/*
 * Carries a manager request to delete a named monitor within a domain, holding the domain and
 * monitor names next to the id kept by ManagerMsg. createOutgoing gets a fresh id through a
 * GetIdRequest, while the nested Assembler turns the two names into a stream and back in a fixed
 * order with BytesCodec2. Incoming or outgoing, a message reaches listeners through accept, which
 * calls DeleteMonitorMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
  
  /**
   * The id comes from a GetIdRequest fired on the same session, not from the caller.
   */
  public static DeleteMonitorMsg createOutgoing(Session session, String domainName, String monitorName)
  {
    return new DeleteMonitorMsg(session, new GetIdRequest(session).fire().getId(), domainName, monitorName);
  }
  
  /**
   * Rejects a null domain or monitor name through Assert.notNull before assigning it.
   */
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
  
  /**
   * Builds the text from table entries 1, 2 and 3 placed before the inherited id, the domain name
   * and the monitor name.
   */
  public String getParametersString()
  {
    return new StringBuffer().append(strings[1]).append(id).append(strings[2]).append(domainName).append(strings[3]).append(monitorName).toString();
  }
  
  /**
   * Casting means only a DeleteMonitorMsg.Handler can accept this message; any other handler
   * throws ClassCastException.
   */
  protected void accept(EventHandler handler)
  {
    ((DeleteMonitorMsg.Handler)handler).handle(this);
  }
  
  // Encoded string table, decoded once at class load.
  private static final String[] strings = { unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")) };
  
  /**
   * A single-character input has its char XORed with a constant; any other length passes through
   * unchanged.
   */
  private static char[] toChars(String s)
  {
    char[] arr = s.toCharArray();
    int count = arr.length;
    
    if (count == 1) {
      int index = 0;
      
      char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x44));
    }
    
    return arr;
  }
  
  /**
   * Each char is XORed in place with one of five keys chosen by index modulo 5; index 3 gives 3 %
   * 5 = 3 and uses '\006'. The interned result shares one instance with equal strings.
   */
  private static String unmask(char[] v)
  {
    int n = v.length;
    for (int i = 0; n > i; i++)
    {
      int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? '\006' : i % 5 == 2 ? '~' : i % 5 == 1 ? 't' : i % 5 == 0 ? 'X' : 'D')));
    }
    return new String(v).intern();
  }

    public static class Assembler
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
  
      /**
       * Domain name first, monitor name second, both with table entry 1 as the extra argument;
       * restore depends on this order.
       */
      public void store(ManagerMsg msg, OutputStream out)
        throws IOException
      {
        com.elrorio.inet.mft.management.messages.DeleteMonitorMsg concreteMsg = (com.elrorio.inet.mft.management.messages.DeleteMonitorMsg)msg;
    
        BytesCodec2.writeString(concreteMsg.getDomainName(), strings[1], out);
        BytesCodec2.writeString(concreteMsg.getMonitorName(), strings[1], out);
      }
  
      /**
       * Reads the names in the order store wrote them and passes the given affixedId through to
       * the constructor, which checks both names for null.
       */
      public ManagerMsg restore(Session session, long affixedId, InputStream in)
        throws IOException
      {
        String domainName = BytesCodec2.readString(in, strings[1]);
        String monitorName = BytesCodec2.readString(in, strings[1]);
    
        return new com.elrorio.inet.mft.management.messages.DeleteMonitorMsg(session, affixedId, domainName, monitorName);
      }
  
      private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        int count = arr.length;
    
        if (count == 1) {
          int index = 0;
      
          char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x38));
        }
    
        return arr;
      }
  
      /**
       * Uses its own five keys, separate from the outer class; index 9 gives 9 % 5 = 4, which
       * matches none of the tests and falls through to '8'.
       */
      private static String unmask(char[] v) {
        int n = v.length;
        for (int i = 0; n > i; i++)
        {
          int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? 'J' : i % 5 == 2 ? 'b' : i % 5 == 1 ? 'a' : i % 5 == 0 ? 'r' : '8')));
        }
        return new String(v).intern();
      }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteMonitorMsg event);
    }
}
