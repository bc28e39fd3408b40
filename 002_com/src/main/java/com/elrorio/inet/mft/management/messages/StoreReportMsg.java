/*
 * Carries a domain name and a Report as a manager message, and its nested Assembler turns that
 * message into bytes and back. createOutgoing gets a fresh id from the session, and the
 * constructor rejects null fields. The Assembler's store writes the domain name and then the
 * report, and restore reads them back in that order to rebuild the message. getMessageClass loads
 * the message class by name once and keeps it in a static field of the outer class.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreReportMsg
  extends ManagerMsg
{

  /**
   * Issues a GetIdRequest on the same session and builds the message with the id it returns, so
   * callers never choose the id themselves.
   */
  public static StoreReportMsg createOutgoing(Session session, String domainName, Report report)
  {
    GetIdRequest getIdRequest = new GetIdRequest(session);
    return new StoreReportMsg(session, getIdRequest.fire().getId(), domainName, report);
  }

  /**
   * Assert.notNull runs before each field is set, so a null domainName or report stops
   * construction before anything is stored.
   */
  public StoreReportMsg(Session session, long id, String domainName, Report report)
  {
    super(session, id);

    Assert.notNull(domainName);
    this.domainName = domainName;

    Assert.notNull(report);
    this.report = report;
  }

  public String getDomainName()
  {
    return domainName;
  }

  public Report getReport()
  {
    return report;
  }

  public String getName()
  {
    return strings[0];
  }

  /**
   * Appends the numeric id after the second table entry, so id 42 yields that entry followed by
   * "42".
   */
  public String getParametersString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(strings[1]);
    sb.append(id);
    return sb.toString();
  }

  /**
   * Throws ClassCastException if the handler passed in does not implement StoreReportMsg.Handler.
   */
  protected void accept(EventHandler eventHandler)
  {
    ((StoreReportMsg.Handler) eventHandler).handle(this);
  }

  private final String domainName;
  private final Report report;
  /**
   * Stays null until Assembler.getMessageClass first runs, then holds the loaded Class for later
   * calls.
   */
  static Class messageClass;
  private static final String strings[] = {
      xorToString(toXorChars("")),
      xorToString(toXorChars(""))
  };

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the
   * original exception as its cause.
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
   * Changes only a one-character input: with i fixed at 0, the mask i * length * 31 + 108 reduces
   * to 108, and xorToString then applies key 62 at index 0, so that char ends up XORed with 108 ^
   * 62 = 82. Empty and longer inputs pass through unchanged.
   */
  private static char[] toXorChars(String input)
  {
    char[] chars = input.toCharArray();
    if (chars.length == 1)
    {
      int i = 0;
      chars[i] ^= (i * chars.length * 31 + 108);
    }
    return chars;
  }

  /**
   * XORs each char in place with a key chosen by its position modulo 5, so index 7 uses the case
   * for 7 % 5 = 2, key 73. The array passed in is changed, and the resulting String is interned.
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
          g = 62;
          break;

        case 1:
          g = 44;
          break;

        case 2:
          g = 73;
          break;

        case 3:
          g = 46;
          break;

        case 4:
        default:
          g = 108;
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
        // Inside Assembler, strings refers to the Assembler's own table, not the outer one. Only
        // the first call runs loadClass, and later calls return the cached Class.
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
        // This write order is the byte layout, and restore reads it back in the same order.
        BytesCodec2.writeString(srm.getDomainName(), strings[0], out);
        XmlObjectAssembler.store(srm.getReport(), out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in)
        throws IOException
      {
        String domainName = BytesCodec2.readString(in, strings[0]);
        // Throws ClassCastException if the next object on the stream is not a Report.
        Report report = (Report) XmlObjectAssembler.restore(in);
        return new StoreReportMsg(session, id, domainName, report);
      }

      private static final String strings[] = {
          xorToString(toXorChars("")),
          xorToString(toXorChars(""))
      };

      /**
       * Follows the same single-character rule as the outer helper, with a mask of 0 * length * 59
       * + 18 = 18.
       */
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

      /**
       * Uses position keys 72, 90, 64, 72 and 18, repeating every five chars.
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

    /**
     * accept casts any handler to this type, so a handler for this message must implement it.
     */
    public interface Handler extends EventHandler {
        void handle(StoreReportMsg event);
    }
}
