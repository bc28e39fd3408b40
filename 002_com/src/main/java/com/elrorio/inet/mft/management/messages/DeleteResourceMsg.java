/*
 * Carries a manager request to delete a named resource within a domain, holding the domain and
 * resource names alongside the id kept in ManagerMsg. createOutgoing draws a new id from a
 * GetIdRequest; the nested Assembler writes the names with BytesCodec2 and reads them back in the
 * same sequence to rebuild an instance. accept hands the message to a DeleteResourceMsg.Handler.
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

public class DeleteResourceMsg
  extends ManagerMsg
{
  private final String domainName;
  private final String resourceName;
  
  /**
   * Fires a GetIdRequest on the given session for the id, then delegates to the constructor.
   */
  public static DeleteResourceMsg createOutgoing(Session session, String domainName, String resourceName)
  {
    return new DeleteResourceMsg(session, new GetIdRequest(session).fire().getId(), domainName, resourceName);
  }
  
  /**
   * Both names must be non-null; Assert.notNull checks each before it is assigned.
   */
  public DeleteResourceMsg(Session session, long affixedId, String domainName, String resourceName)
  {
    super(session, affixedId);
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(resourceName);
    this.resourceName = resourceName;
  }
  
  public String getDomainName()
  {
    return domainName;
  }
  
  public String getResourceName()
  {
    return resourceName;
  }
  
  /**
   * Returns table entry 3, decoded when the class is loaded.
   */
  public String getName()
  {
    return strings[3];
  }
  
  /**
   * Takes table entries 0, 2 and 1 in that order, placing the inherited id, the domain name and
   * the resource name after them.
   */
  public String getParametersString()
  {
    return new StringBuffer().append(strings[0]).append(id).append(strings[2]).append(domainName).append(strings[1]).append(resourceName).toString();
  }
  
  /**
   * Only a DeleteResourceMsg.Handler is valid; other handler types throw ClassCastException at the
   * cast.
   */
  protected void accept(EventHandler handler)
  {
    ((DeleteResourceMsg.Handler)handler).handle(this);
  }
  
  // Encoded string table, decoded once at class load.
  private static final String[] strings = { unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")) };
  
  /**
   * A one-character input has its char XORed with a constant; other inputs come back as they were.
   */
  private static char[] toChars(String s)
  {
    char[] arr = s.toCharArray();
    int count = arr.length;
    
    if (count == 1) {
      int index = 0;
      
      char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x4));
    }
    
    return arr;
  }
  
  /**
   * Picks a key by index modulo 5 and XORs each char in place; index 4 gives 4 % 5 = 4, which no
   * test matches, so it falls through to '\004'.
   */
  private static String unmask(char[] v)
  {
    int n = v.length;
    for (int i = 0; n > i; i++)
    {
      int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? 'e' : i % 5 == 2 ? ':' : i % 5 == 1 ? '?' : i % 5 == 0 ? '<' : '\004')));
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
        return 61;
      }
  
      public Class getMessageClass()
      {
        return DeleteResourceMsg.class;
      }
  
      /**
       * The domain name is written before the resource name, each with table entry 1; restore must
       * mirror that order.
       */
      public void store(ManagerMsg msg, OutputStream out)
        throws IOException
      {
        com.elrorio.inet.mft.management.messages.DeleteResourceMsg concreteMsg = (com.elrorio.inet.mft.management.messages.DeleteResourceMsg)msg;
    
        BytesCodec2.writeString(concreteMsg.getDomainName(), strings[1], out);
        BytesCodec2.writeString(concreteMsg.getResourceName(), strings[1], out);
      }
  
      /**
       * Reads the two names in write order and builds the message with the affixedId supplied by
       * the caller.
       */
      public ManagerMsg restore(Session session, long affixedId, InputStream in)
        throws IOException
      {
        String domainName = BytesCodec2.readString(in, strings[1]);
        String resourceName = BytesCodec2.readString(in, strings[1]);
    
        return new com.elrorio.inet.mft.management.messages.DeleteResourceMsg(session, affixedId, domainName, resourceName);
      }
  
      private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        int count = arr.length;
    
        if (count == 1) {
          int index = 0;
      
          char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x1));
        }
    
        return arr;
      }
  
      /**
       * Its five keys are separate from the outer class's; index 5 gives 5 % 5 = 0 and uses
       * '\037'.
       */
      private static String unmask(char[] v) {
        int n = v.length;
        for (int i = 0; n > i; i++)
        {
          int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? '%' : i % 5 == 2 ? '`' : i % 5 == 1 ? ' ' : i % 5 == 0 ? '\037' : '\001')));
        }
        return new String(v).intern();
      }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteResourceMsg event);
    }
}
