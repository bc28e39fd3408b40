/*
 * Carries a manager request to delete a named report within a domain, storing the domain and
 * report names with the id held by ManagerMsg. New outgoing messages take their id from a
 * GetIdRequest, and the nested Assembler encodes the two names with BytesCodec2 and decodes them
 * in the same order into a new instance. accept dispatches the message to a
 * DeleteReportMsg.Handler.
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

public class DeleteReportMsg
  extends ManagerMsg
{
  private final String domainName;
  private final String reportName;
  
  /**
   * Asks the session for an id through GetIdRequest, then builds the message with it.
   */
  public static DeleteReportMsg createOutgoing(Session session, String domainName, String reportName)
  {
    return new DeleteReportMsg(session, new GetIdRequest(session).fire().getId(), domainName, reportName);
  }
  
  /**
   * Assert.notNull guards both names, so getters never return null.
   */
  public DeleteReportMsg(Session session, long affixedId, String domainName, String reportName)
  {
    super(session, affixedId);
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(reportName);
    this.reportName = reportName;
  }
  
  public String getDomainName()
  {
    return domainName;
  }
  
  public String getReportName()
  {
    return reportName;
  }
  
  /**
   * Unlike DeleteGroupMsg, the name comes from table entry 3, not entry 0.
   */
  public String getName()
  {
    return strings[3];
  }
  
  /**
   * Uses table entries 2, 0 and 1, in that order, between the inherited id, the domain name and
   * the report name.
   */
  public String getParametersString()
  {
    return new StringBuffer().append(strings[2]).append(id).append(strings[0]).append(domainName).append(strings[1]).append(reportName).toString();
  }
  
  /**
   * A handler not implementing DeleteReportMsg.Handler causes a ClassCastException here.
   */
  protected void accept(EventHandler handler)
  {
    ((DeleteReportMsg.Handler)handler).handle(this);
  }
  
  // Encoded string table, decoded once at class load.
  private static final String[] strings = { unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")) };
  
  /**
   * XORs the char with a constant only when the input is exactly one character long.
   */
  private static char[] toChars(String s)
  {
    char[] arr = s.toCharArray();
    int count = arr.length;
    
    if (count == 1) {
      int index = 0;
      
      char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x6E));
    }
    
    return arr;
  }
  
  /**
   * Each position's key depends on index modulo 5; index 6 gives 6 % 5 = 1 and uses '\177'. The
   * chars change in place and the result is interned.
   */
  private static String unmask(char[] v)
  {
    int n = v.length;
    for (int i = 0; n > i; i++)
    {
      int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? '\025' : i % 5 == 2 ? ':' : i % 5 == 1 ? '\177' : i % 5 == 0 ? 'q' : 'n')));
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
        return 103;
      }
  
      public Class getMessageClass()
      {
        return DeleteReportMsg.class;
      }
  
      /**
       * Writes the domain name, then the report name; restore reads them back in that order.
       */
      public void store(ManagerMsg msg, OutputStream out)
        throws IOException
      {
        com.elrorio.inet.mft.management.messages.DeleteReportMsg concreteMsg = (com.elrorio.inet.mft.management.messages.DeleteReportMsg)msg;
    
        BytesCodec2.writeString(concreteMsg.getDomainName(), strings[1], out);
        BytesCodec2.writeString(concreteMsg.getReportName(), strings[1], out);
      }
  
      /**
       * Passes decoded names and the affixedId to the public constructor, so its null checks run
       * on incoming data as well.
       */
      public ManagerMsg restore(Session session, long affixedId, InputStream in)
        throws IOException
      {
        String domainName = BytesCodec2.readString(in, strings[1]);
        String reportName = BytesCodec2.readString(in, strings[1]);
    
        return new com.elrorio.inet.mft.management.messages.DeleteReportMsg(session, affixedId, domainName, reportName);
      }
  
      private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        int count = arr.length;
    
        if (count == 1) {
          int index = 0;
      
          char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x20));
        }
    
        return arr;
      }
  
      private static String unmask(char[] v) {
        int n = v.length;
        for (int i = 0; n > i; i++)
        {
          int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? '\f' : i % 5 == 2 ? '\n' : i % 5 == 1 ? 'K' : i % 5 == 0 ? '<' : ' ')));
        }
        return new String(v).intern();
      }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteReportMsg event);
    }
}
