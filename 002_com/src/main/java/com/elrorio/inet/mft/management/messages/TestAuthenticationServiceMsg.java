/*
 * Packs a ServiceDescriptor together with a login and a password into a manager message, and its
 * nested Assembler writes and reads it on a stream. The byte layout is the descriptor as XML, then
 * the login, then the password, and restore reads the three in exactly that order. Outgoing
 * messages get their id from a GetIdRequest on the session, while restored ones take the id passed
 * to restore. The message Class is resolved by name the first time it is asked for and then cached
 * in a static field shared with the Assembler.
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
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestAuthenticationServiceMsg
  extends ManagerMsg
{

  /**
   * Fires a GetIdRequest on the session and builds the message with the returned id, passing the
   * descriptor and credentials through unchanged.
   */
  public static TestAuthenticationServiceMsg createOutgoing(Session session,
                                                            ServiceDescriptor descriptor, String login, String password)
  {
    GetIdRequest getIdRequest = new GetIdRequest(session);
    return new TestAuthenticationServiceMsg(session, getIdRequest.fire().getId(), descriptor, login, password);
  }

  /**
   * All three values must be non-null, and each is checked with Assert.notNull before it is
   * assigned, so construction stops at the first null.
   */
  public TestAuthenticationServiceMsg(Session session, long id, ServiceDescriptor descriptor,
                                      String login, String password)
  {
    super(session, id);

    Assert.notNull(descriptor);
    this.descriptor = descriptor;

    Assert.notNull(login);
    this.login = login;

    Assert.notNull(password);
    this.password = password;
  }

  public ServiceDescriptor getDescriptor()
  {
    return descriptor;
  }

  public String getLogin()
  {
    return login;
  }

  public String getPassword()
  {
    return password;
  }

  /**
   * Uses table entry 0 as the name, while getParametersString uses entry 1.
   */
  public String getName()
  {
    return strings[0];
  }

  /**
   * Appends the id after entry 1, so id 15 yields that entry followed by "15".
   */
  public String getParametersString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(strings[1]);
    sb.append(id);
    return sb.toString();
  }

  /**
   * The cast throws ClassCastException unless the handler implements
   * TestAuthenticationServiceMsg.Handler.
   */
  protected void accept(EventHandler eventHandler)
  {
    ((TestAuthenticationServiceMsg.Handler) eventHandler).handle(this);
  }

  private final ServiceDescriptor descriptor;
  private final String login;
  private final String password;
  static Class messageClass;
  private static final String strings[] = {
      xorToString(toXorChars("")),
      xorToString(toXorChars(""))
  };

  /**
   * A missing class surfaces as NoClassDefFoundError, which carries the ClassNotFoundException
   * from Class.forName as its cause.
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
   * Only a one-character array is changed. The mask 0 * 1 * 107 + 86 gives 86, and with key 27
   * applied next at index 0, the char is XORed with 86 ^ 27 = 77 in total.
   */
  private static char[] toXorChars(String input)
  {
    char[] chars = input.toCharArray();
    if (chars.length == 1)
    {
      int i = 0;
      chars[i] ^= (i * chars.length * 107 + 86);
    }
    return chars;
  }

  /**
   * XORs each char in place with 27, 98, 15, 48 or 86, chosen by index modulo 5, then interns the
   * String.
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
          g = 27;
          break;

        case 1:
          g = 98;
          break;

        case 2:
          g = 15;
          break;

        case 3:
          g = 48;
          break;

        case 4:
        default:
          g = 86;
          break;
      }
      achar[i] = (char) (achar[i] ^ g);
    }

    return new String(achar).intern();
  }

    public static class Assembler
      implements ManagerMsgAssembler
    {

      public Class getMessageClass()
      {
        // strings here is the Assembler's own table, and its entry 1 is passed to loadClass on the
        // first call only.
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
        // The descriptor goes first, then the login and then the password, each string written
        // with the same table entry. Changing this order means changing restore to match.
        XmlObjectAssembler.store(testAuthServicMsg.getDescriptor(), out);
        BytesCodec2.writeString(testAuthServicMsg.getLogin(), strings[0], out);
        BytesCodec2.writeString(testAuthServicMsg.getPassword(), strings[0], out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in)
        throws IOException
      {
        // The cast throws ClassCastException if the first object on the stream is not a
        // ServiceDescriptor.
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
        String login = BytesCodec2.readString(in, strings[0]);
        // The password is read after the login, matching the order store wrote them in.
        String password = BytesCodec2.readString(in, strings[0]);
        return new TestAuthenticationServiceMsg(session, id, descriptor, login, password);
      }

      private static final String strings[] = {
          xorToString(toXorChars("")),
          xorToString(toXorChars(""))
      };

      /**
       * For a single character the mask is 0 * length * 48 + 87 = 87, and key 18 follows at index
       * 0, giving a combined XOR of 87 ^ 18 = 69.
       */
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

      /**
       * Position keys are 18, 26, 117, 105 and 87, repeating every five chars, and the input array
       * is changed in place.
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

    /**
     * accept casts every handler to this interface, so handlers for this message must implement
     * it.
     */
    public interface Handler extends EventHandler {
        void handle(TestAuthenticationServiceMsg event);
    }
}
