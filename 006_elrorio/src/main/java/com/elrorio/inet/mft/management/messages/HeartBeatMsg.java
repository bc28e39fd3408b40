/*
 * Represents a heartbeat manager message that carries nothing beyond the session and id held by
 * ManagerMsg, with type code 5. createOutgoing fetches a fresh id by firing a GetIdRequest on the
 * session and then builds the message. The nested Assembler has no body to write: store only
 * compares the message's class with the resolved one, and restore builds a new HeartBeatMsg from
 * the session and id without reading the stream. Handlers receive the message through accept,
 * which requires the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class HeartBeatMsg extends ManagerMsg {

    public static HeartBeatMsg createOutgoing(Session session) {
        // The id is taken from the result of firing a GetIdRequest on the same session, so each
        // outgoing heartbeat costs one such request.
        return new HeartBeatMsg(session, new GetIdRequest(session).fire().getId());
    }

    public HeartBeatMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return texts[0];
    }

    public String getParametersString() {
        // texts[1] followed by the id, and nothing else, because a heartbeat has no other fields.
        return new StringBuffer().append(texts[1]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((HeartBeatMsg.Handler)handler).handle(this);
    }

    /**
     * Resolves a class by name, wrapping a ClassNotFoundException as the cause of a
     * NoClassDefFoundError that is thrown unchecked.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * XORs each char in place with a key chosen by index mod 5, using its own set of five keys;
     * the result is interned.
     */
    private static String decode(char[] cipherText) {
        int length = cipherText.length;
        char[] text = cipherText;

        for(int i = 0; (length = length) > i; ++i) {
            char[] chars = text;
            int index = i;
            char c = text[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 30;
            }

            chars[index] = (char)(c ^ key);
        }

        return (new String(text)).intern();
    }

    /**
     * Pre-XORs a single-char input with decode's default key, leaving any other length as is.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 30;
        }

        return chars;
    }

    // Throws any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    /**
     * Lazily filled cache for the resolved message class, shared with Assembler.getMessageClass.
     */
    static Class heartBeatMsgClass = null;
    private static final String[] texts = new String[] {decode(toChars("")), decode(toChars(""))};

    public static class Assembler implements ManagerMsgAssembler {
       /**
        * Index 0 is the message text passed to the class check in store; index 1 is the class name
        * resolved by getMessageClass.
        */
       private static final String[] texts = new String[]{decode(toChars("")), decode(toChars(""))};

       public int getMessageType() {
          return 5;
       }

       public Class getMessageClass() {
          // The first call loads the class named by texts[1] and stores it in the shared field;
          // later calls return the cached value.
          return HeartBeatMsg.heartBeatMsgClass == null?(HeartBeatMsg.heartBeatMsgClass = HeartBeatMsg.loadClass(texts[1])):HeartBeatMsg.heartBeatMsgClass;
       }

       public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          // Writes nothing to the stream. The message's exact runtime class is compared with the
          // resolved class, so a subclass instance would not count as equal.
          Assert.areEqual(this.getMessageClass(), msg.getClass(), texts[0]);
       }

       public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
          // Reads nothing from the stream, which matches store writing no body; only the session
          // and id carry over.
          return new HeartBeatMsg(session, id);
       }

       private static String decode(char[] cipherText) {
          int length = cipherText.length;
          char[] text = cipherText;

          for(int i = 0; (length = length) > i; ++i) {
             char[] chars = text;
             int index = i;
             char c = text[i];
             int key;
             switch(i % 5) {
             case 0:
                key = 105;
                break;
             case 1:
                key = 57;
                break;
             case 2:
                key = 75;
                break;
             case 3:
                key = 75;
                break;
             default:
                key = 59;
             }

             chars[index] = (char)(c ^ key);
          }

          return (new String(text)).intern();
       }

       private static char[] toChars(String s) {
          char[] chars = s.toCharArray();
          if(chars.length == 1) {
             chars[0] ^= 59;
          }

          return chars;
       }
    }

    public interface Handler extends EventHandler {
       void handle(HeartBeatMsg msg);
    }
}
