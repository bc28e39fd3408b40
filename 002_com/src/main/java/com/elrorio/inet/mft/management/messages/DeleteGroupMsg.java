/*
 * Carries a manager request to delete a named group within a domain, holding the domain and group
 * names next to the id that ManagerMsg keeps. Outgoing messages get their id from a GetIdRequest
 * in createOutgoing, and incoming ones are rebuilt by the nested Assembler, which writes and reads
 * the two names in one fixed order through BytesCodec2. accept passes the message to a
 * DeleteGroupMsg.Handler.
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

public class DeleteGroupMsg
  extends ManagerMsg
{
  private final String domainName;
  private final String groupName;
  
  /**
   * Fires a GetIdRequest on the same session to get the id, so callers supply only the two names.
   */
  public static DeleteGroupMsg createOutgoing(Session session, String domainName, String groupName)
  {
    return new DeleteGroupMsg(session, new GetIdRequest(session).fire().getId(), domainName, groupName);
  }
  
  /**
   * Each name goes through Assert.notNull before it is stored, so a constructed message holds no
   * null name.
   */
  public DeleteGroupMsg(Session session, long affixedId, String domainName, String groupName)
  {
    super(session, affixedId);
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(groupName);
    this.groupName = groupName;
  }
  
  public String getDomainName()
  {
    return domainName;
  }
  
  public String getGroupName()
  {
    return groupName;
  }
  
  public String getName()
  {
    return strings[0];
  }
  
  /**
   * Joins table entries with the inherited id, the domain name and the group name; the table is
   * read in the order 3, 1, 2.
   */
  public String getParametersString()
  {
    return new StringBuffer().append(strings[3]).append(id).append(strings[1]).append(domainName).append(strings[2]).append(groupName).toString();
  }
  
  /**
   * The cast means a handler of any other type fails with ClassCastException.
   */
  protected void accept(EventHandler handler)
  {
    ((DeleteGroupMsg.Handler)handler).handle(this);
  }
  
  // Encoded string table, decoded once at class load.
  private static final String[] strings = { unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")) };
  
  /**
   * Only a one-character input has its char XORed with a constant; longer input is returned
   * unchanged in the same array.
   */
  private static char[] toChars(String s)
  {
    char[] arr = s.toCharArray();
    int count = arr.length;
    
    if (count == 1) {
      int index = 0;
      
      char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x26));
    }
    
    return arr;
  }
  
  /**
   * XORs each char in place with a key picked by its index modulo 5, so keys repeat every five
   * chars; index 7 gives 7 % 5 = 2 and uses '&'. Interning makes equal results share one instance.
   */
  private static String unmask(char[] v)
  {
    int n = v.length;
    for (int i = 0; n > i; i++)
    {
      int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? 'V' : i % 5 == 2 ? '&' : i % 5 == 1 ? '\'' : i % 5 == 0 ? '\016' : '&')));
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
        return 53;
      }
  
      public Class getMessageClass()
      {
        return DeleteGroupMsg.class;
      }
  
      /**
       * Writes the domain name before the group name, and restore reads them in that same order;
       * swapping either side would swap the names.
       */
      public void store(ManagerMsg msg, OutputStream out)
        throws IOException
      {
        com.elrorio.inet.mft.management.messages.DeleteGroupMsg concreteMsg = (com.elrorio.inet.mft.management.messages.DeleteGroupMsg)msg;
    
        BytesCodec2.writeString(concreteMsg.getDomainName(), strings[1], out);
        BytesCodec2.writeString(concreteMsg.getGroupName(), strings[1], out);
      }
  
      /**
       * Rebuilds through the public constructor, so decoded names get the same null checks and the
       * message keeps the affixedId it was given.
       */
      public ManagerMsg restore(Session session, long affixedId, InputStream in)
        throws IOException
      {
        String domainName = BytesCodec2.readString(in, strings[1]);
        String groupName = BytesCodec2.readString(in, strings[1]);
    
        return new com.elrorio.inet.mft.management.messages.DeleteGroupMsg(session, affixedId, domainName, groupName);
      }
  
      private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        int count = arr.length;
    
        if (count == 1) {
          int index = 0;
      
          char[] chars = arr;chars[index] = ((char)(chars[index] ^ 0x3F));
        }
    
        return arr;
      }
  
      private static String unmask(char[] v) {
        int n = v.length;
        for (int i = 0; n > i; i++)
        {
          int index = i;char original = v[index];v[index] = ((char)(original ^ (i % 5 == 3 ? 'p' : i % 5 == 2 ? '0' : i % 5 == 1 ? '3' : i % 5 == 0 ? 'n' : '?')));
        }
        return new String(v).intern();
      }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteGroupMsg event);
    }
}
