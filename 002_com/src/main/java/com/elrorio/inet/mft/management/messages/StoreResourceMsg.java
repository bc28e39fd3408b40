/*
 * Carries a domain name and a ResourceDescriptor as a manager message, and its nested Assembler
 * moves that pair to and from a byte stream. A message is built either by createOutgoing, which
 * asks the session for a new id, or by Assembler.restore, which passes in the id it is given. The
 * Assembler's store and restore must handle the fields in the same order: the domain name as a
 * string first, then the descriptor as XML. The Class returned by getMessageClass is loaded on
 * first use and cached in the outer class's static messageClass field.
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
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreResourceMsg
  extends ManagerMsg
{

  /**
   * Fires a GetIdRequest on the session and uses the returned id, so each outgoing message gets
   * its id from the session.
   */
  public static StoreResourceMsg createOutgoing(Session session, String domainName, ResourceDescriptor descriptor)
  {
    GetIdRequest getIdRequest = new GetIdRequest(session);
    return new StoreResourceMsg(session, getIdRequest.fire().getId(), domainName, descriptor);
  }

  /**
   * Neither domainName nor descriptor may be null, and Assert.notNull checks each one before it is
   * assigned.
   */
  public StoreResourceMsg(Session session, long id, String domainName, ResourceDescriptor descriptor)
  {
    super(session, id);

    Assert.notNull(domainName);
    this.domainName = domainName;

    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getDomainName()
  {
    return domainName;
  }

  public ResourceDescriptor getDescriptor()
  {
    return descriptor;
  }

  /**
   * Reads index 1 of the outer table, while getParametersString uses index 0.
   */
  public String getName()
  {
    return strings[1];
  }

  /**
   * Places the id after table entry 0, so id 7 gives that entry followed by "7".
   */
  public String getParametersString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(strings[0]);
    sb.append(id);
    return sb.toString();
  }

  /**
   * The cast fails with ClassCastException unless the handler implements StoreResourceMsg.Handler.
   */
  protected void accept(EventHandler eventHandler)
  {
    ((StoreResourceMsg.Handler) eventHandler).handle(this);
  }

  private final String domainName;
  private final ResourceDescriptor descriptor;
  static Class messageClass;
  private static final String strings[] = {
      xorToString(toXorChars("")),
      xorToString(toXorChars(""))
  };

  /**
   * Class.forName's checked ClassNotFoundException becomes a NoClassDefFoundError that keeps the
   * original as its cause, so callers need no throws clause.
   */
  static Class loadClass(String className)
  {
    Class cls;
    NoClassDefFoundError ex;
    try
    {
      cls = Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      ex = new NoClassDefFoundError();
      throw (NoClassDefFoundError) ex.initCause(e);
    }
    return cls;
  }

  /**
   * Only a single-character array is altered. With i = 0 the mask is 0 * 1 * 35 + 1 = 1, and
   * xorToString then applies key 32 at index 0, so the char is XORed with 1 ^ 32 = 33 in total.
   */
  private static char[] toXorChars(String input)
  {
    char[] chars = input.toCharArray();
    if (chars.length == 1)
    {
      int i = 0;
      chars[i] ^= (i * chars.length * 35 + 1);
    }
    return chars;
  }

  /**
   * Cycles through keys 32, 104, 4, 29 and 1 by index modulo 5, XORing the given array in place
   * before interning the String built from it.
   */
  private static String xorToString(char[] input)
  {
    int alen = input.length;
    char[] achar = input;
    for (int i = 0; alen > i; i++)
    {
      int g;
      switch (i % 5)
      {
        case 0:
          g = 32;
          break;

        case 1:
          g = 104;
          break;

        case 2:
          g = 4;
          break;

        case 3:
          g = 29;
          break;

        case 4:
        default:
          g = 1;
          break;
      }
      achar[i] = (char) (achar[i] ^ g);
    }

    return new String(achar).intern();
  }

    public static class Assembler
      implements ManagerMsgAssembler
    {

      /**
       * The name passed to loadClass comes from the Assembler's own strings table, because that
       * table shadows the outer one inside this nested class. The result is cached after the first
       * call.
       */
      public Class getMessageClass()
      {
        return StoreResourceMsg.messageClass == null
            ? (StoreResourceMsg.messageClass = StoreResourceMsg.loadClass(strings[1]))
            : StoreResourceMsg.messageClass;
      }

      public int getMessageType()
      {
        return 60;
      }

      public void store(ManagerMsg message, OutputStream out)
        throws IOException
      {
        StoreResourceMsg srm = (StoreResourceMsg) message;
        // The domain name goes first and the descriptor second, and restore depends on that order.
        BytesCodec2.writeString(srm.getDomainName(), strings[0], out);
        XmlObjectAssembler.store(srm.getDescriptor(), out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in)
        throws IOException
      {
        String domainName = BytesCodec2.readString(in, strings[0]);
        // The cast throws ClassCastException if the XML object read next is not a
        // ResourceDescriptor.
        ResourceDescriptor descriptor = (ResourceDescriptor) XmlObjectAssembler.restore(in);
        return new StoreResourceMsg(session, id, domainName, descriptor);
      }

      /**
       * The Assembler keeps its own table, built with different key values than the outer class's
       * table.
       */
      private static final String strings[] = {
          xorToString(toXorChars("")),
          xorToString(toXorChars(""))
      };

      /**
       * For a one-character input the mask is 0 * length * 80 + 19 = 19, and key 64 at index 0
       * follows, giving a combined XOR of 19 ^ 64 = 83.
       */
      private static char[] toXorChars(String input)
      {
        char achar[] = input.toCharArray();
        if (achar.length == 1)
        {
          int i = 0;
          achar[i] ^= i * achar.length * 80 + 19;
        }
        return achar;
      }

      /**
       * Position keys here are 64, 57, 44, 89 and 19, and index 5 wraps back to 64.
       */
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
              g = 64;
              break;

            case 1:
              g = 57;
              break;

            case 2:
              g = 44;
              break;

            case 3:
              g = 89;
              break;

            case 4:
            default:
              g = 19;
              break;
          }
          achar[i] = (char) (achar[i] ^ g);
        }

        return new String(achar).intern();
      }
    }

    /**
     * accept casts the handler to this type, so a handler for this message must implement it.
     */
    public interface Handler extends EventHandler {
        void handle(StoreResourceMsg event);
    }
}
