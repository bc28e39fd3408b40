/*
 * Wraps a ManagerConfiguration and a substitution string in a manager message, with a nested
 * Assembler that writes and reads them on a stream. Unlike most of the messages alongside it, this
 * one puts the XML object first and the string second, and restore mirrors that order exactly.
 * Outgoing messages take their id from a GetIdRequest on the session, while restored ones reuse
 * the id handed to restore. The Class reported by getMessageClass is resolved by name on first use
 * and then kept in the static messageClass field.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SyncServerStateMsg extends ManagerMsg {

    /**
     * Gets the id by firing a GetIdRequest on this session before building the message.
     */
    public static SyncServerStateMsg createOutgoing(Session session, ManagerConfiguration managerConfiguration, String substitution) {
        GetIdRequest getIdRequest = new GetIdRequest(session);
        return new SyncServerStateMsg(session, getIdRequest.fire().getId(), managerConfiguration, substitution);
    }

    private ManagerConfiguration managerConfiguration;
    private String substitution;

    /**
     * Construction fails on a null configuration or substitution, because each value is checked
     * with Assert.notNull before it is stored.
     */
    public SyncServerStateMsg(Session session, long id, ManagerConfiguration managerConfiguration, String substitution) {
        super(session, id);
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;

        Assert.notNull(substitution);
        this.substitution = substitution;
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public String getSubstitution() {
        return substitution;
    }

    /**
     * Returns entry 1 of the outer table, while getParametersString prefixes with entry 0.
     */
    public String getName() {
        return strings[1];
    }

    /**
     * Builds entry 0 followed by the id, so id 3 gives that entry plus "3".
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * Throws ClassCastException for any handler that does not implement
     * SyncServerStateMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((SyncServerStateMsg.Handler) eventHandler).handle(this);
    }

    private static final String strings[] = {
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };
    /**
     * Null until Assembler.getMessageClass fills it, and it holds the loaded Class after that.
     */
    static Class messageClass;

    /**
     * Wraps a lookup failure in NoClassDefFoundError with the ClassNotFoundException as its cause,
     * so it propagates without a checked throws clause.
     */
    static Class loadClass(String className) {
        Class cls;
        NoClassDefFoundError ex;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            ex = new NoClassDefFoundError();
            throw (NoClassDefFoundError) ex.initCause(e);
        }
        return cls;
    }

    /**
     * Alters only a one-char array: the mask 0 * 1 * 115 + 4 is 4, and with key 117 applied next
     * at index 0, the char is XORed with 4 ^ 117 = 113 overall.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= (i * chars.length * 115 + 4);
        }
        return chars;
    }

    /**
     * XORs the array in place, picking keys 117, 92, 102, 106 and 4 by index modulo 5, and returns
     * the interned String.
     */
    private static String xorToString(char[] input) {
        int alen = input.length;
        char[] achar = input;
        for (int i = 0; alen > i; i++) {
            int g;
            switch (i % 5) {
                case 0:
                    g = 117;
                    break;

                case 1:
                    g = 92;
                    break;

                case 2:
                    g = 102;
                    break;

                case 3:
                    g = 106;
                    break;

                case 4:
                default:
                    g = 4;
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
        // Here strings is the Assembler's own table, and its entry 0 names the class to load,
        // which is cached after the first call.
        return SyncServerStateMsg.messageClass == null
            ? (SyncServerStateMsg.messageClass = SyncServerStateMsg.loadClass(strings[0]))
            : SyncServerStateMsg.messageClass;
      }

      public int getMessageType()
      {
        return 29;
      }

      public void store(ManagerMsg message, OutputStream out)
        throws IOException
      {
        SyncServerStateMsg msg = (SyncServerStateMsg)message;
        // The configuration is written before the substitution, the reverse of the string-first
        // order in StoreReportMsg and StoreResourceMsg, so restore must read XML first.
        XmlObjectAssembler.store(msg.getManagerConfiguration(), out);
        BytesCodec2.writeString(msg.getSubstitution(), strings[1], out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in)
        throws IOException
      {
        // The cast throws ClassCastException if the first object on the stream is not a
        // ManagerConfiguration.
        ManagerConfiguration managerConfiguration = (ManagerConfiguration)XmlObjectAssembler.restore(in);
        // Uses the same table entry as store's writeString call, which keeps the two calls
        // matched.
        String substitution = BytesCodec2.readString(in, strings[1]);
        return new SyncServerStateMsg(session, id, managerConfiguration, substitution);
      }

      private static final String strings[] = {
              xorToString(toXorChars("")),
              xorToString(toXorChars(""))
      };

      /**
       * With a single character the mask is 0 * length * 29 + 28 = 28, and key 82 follows at index
       * 0, giving a combined XOR of 28 ^ 82 = 78.
       */
      private static char[] toXorChars(String input)
      {
        char achar[] = input.toCharArray();
        if (achar.length == 1)
        {
          int i = 0;
          achar[i] ^= i * achar.length * 29 + 28;
        }
        return achar;
      }

      /**
       * Keys run 82, 124, 36, 6 and 28 by index modulo 5, and the given array is overwritten
       * before the String is interned.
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
              g = 82;
              break;

            case 1:
              g = 124;
              break;

            case 2:
              g = 36;
              break;

            case 3:
              g = 6;
              break;

            case 4:
            default:
              g = 28;
              break;
          }
          achar[i] = (char) (achar[i] ^ g);
        }

        return new String(achar).intern();
      }
    }

    /**
     * Handlers for this message must implement this interface, because accept casts to it.
     */
    public interface Handler extends EventHandler {
        void handle(SyncServerStateMsg event);
    }
}
