/*
 * Wraps an array of Group objects as a manager message with type code 51, and lets the nested
 * Assembler turn it to and from a stream. The Assembler's store method writes the array through
 * XmlObjectAssembler. Its restore method reads the array back and wraps it, with the given session
 * and id, in a new GroupsMsg. Dispatch goes through accept, which casts the handler to the nested
 * Handler interface, so any handler given this message must implement it. The name and parameter
 * prefix come from a static texts array that is filled once, when the class initializes.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GroupsMsg extends ManagerMsg {
    /**
     * Stored as passed in and never copied, so getGroups returns the caller's own array and any
     * later change to it shows up in this message.
     */
    private final Group[] groups;

    public GroupsMsg(Session session, long id, Group[] groups) {
        super(session, id);

        // Assert.notNull checks the array before it is kept, so store does not test getGroups for
        // null.
        Assert.notNull(groups);
        this.groups = groups;
    }

    public Group[] getGroups() {
        return groups;
    }

    public String getName() { return texts[0]; }

    public String getParametersString() {
        // The result is texts[1] followed directly by the numeric id, with nothing written between
        // them.
        return new StringBuffer().append(texts[1]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((GroupsMsg.Handler)handler).handle(this);
    }

    /**
     * Resolves a class by name; a ClassNotFoundException becomes the cause of a
     * NoClassDefFoundError, which is then rethrown unchecked through rethrow.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword only gives this path an ending the
            // language accepts.
            throw rethrow(thrown);
        }
    }
    /**
     * Changes the given array in place: each char is XORed with one of five keys picked by its
     * index mod 5, so index 7 uses the case-2 key. The resulting string is interned.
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
                    key = 74;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 49;
            }

            chars[index] = (char)(c ^ key);
        }

        return (new String(text)).intern();
    }

    /**
     * Only a one-char input is changed, XORed with the same value as decode's default key; longer
     * strings pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 49;
        }

        return chars;
    }

    // Throws any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    /**
     * Null until Assembler.getMessageClass first resolves the class, and reused from then on.
     */
    static Class groupsMsgClass = null;
    /**
     * Index 0 is returned by getName and index 1 starts getParametersString; both are decoded
     * once, when the class initializes.
     */
    private static final String[] texts = new String[] {decode(toChars("")), decode(toChars(""))};

    public static class Assembler implements ManagerMsgAssembler {
       private static final String lookupName = decode(toChars(""));

       public int getMessageType() {
          return 51;
       }

       public Class getMessageClass() {
          // Resolves the class named by lookupName on the first call and caches it in
          // GroupsMsg.groupsMsgClass for later calls.
          return GroupsMsg.groupsMsgClass == null?(GroupsMsg.groupsMsgClass = GroupsMsg.loadClass(lookupName)):GroupsMsg.groupsMsgClass;
       }

       public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          // The cast fails with ClassCastException if a message of any other class is passed in.
          XmlObjectAssembler.store(((GroupsMsg)msg).getGroups(), stream);
       }

       public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
          // Whatever XmlObjectAssembler.restore returns must be a Group[] or the cast throws; a
          // null result passes the cast and reaches the constructor's notNull check.
          Group[] groups = (Group[])((Group[])XmlObjectAssembler.restore(stream));
          return new GroupsMsg(session, id, groups);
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
                key = 48;
                break;
             case 1:
                key = 119;
                break;
             case 2:
                key = 59;
                break;
             case 3:
                key = 2;
                break;
             default:
                key = 75;
             }

             chars[index] = (char)(c ^ key);
          }

          return (new String(text)).intern();
       }

       private static char[] toChars(String s) {
          char[] chars = s.toCharArray();
          if(chars.length == 1) {
             chars[0] ^= 75;
          }

          return chars;
       }
    }

    public interface Handler extends EventHandler {
       void handle(GroupsMsg msg);
    }
}
