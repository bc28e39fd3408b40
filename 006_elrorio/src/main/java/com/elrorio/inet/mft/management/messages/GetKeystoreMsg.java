/*
 * Defines a management message that carries nothing but its id, with an assembler that converts it
 * to and from a stream and a handler interface that receives it. An outgoing instance takes a
 * fresh id from a GetIdRequest, while an incoming one is rebuilt by Assembler.restore from an id
 * the caller has already read. Each of the two classes decodes its own strings array in a static
 * initializer, so the entries are decoded before any member reads them. The assembler stores the
 * resolved message class in the outer cachedClass field the first time it looks it up.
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

public class GetKeystoreMsg extends ManagerMsg {

	/**
	 * Holds the Class resolved by Assembler.getMessageClass; it stays null until the first call,
	 * and later calls reuse it instead of calling loadClass again.
	 */
	static Class cachedClass;

	/**
	 * The id comes from firing a GetIdRequest on the same session, so the caller never picks the
	 * id itself.
	 */
	public static GetKeystoreMsg createOutgoing(Session s) {
		return new GetKeystoreMsg(s, new GetIdRequest(s).fire().getId());
	}
	
	/**
	 * Used directly by Assembler.restore, where the id has already been read by the caller.
	 */
	public GetKeystoreMsg(Session s, long id) {
		super(s, id);
	}
	
    public String getName() {
        // The name is the second decoded entry of strings.
        return strings[1];
    }

    public String getParametersString() {
        // Concatenates the first decoded entry with the numeric id; an id of 42 gives that entry
        // followed by "42".
        return strings[0] + id;
    }

    /**
     * Double dispatch: the handler passed in must implement GetKeystoreMsg.Handler, or the cast
     * throws ClassCastException.
     */
    protected void accept(EventHandler event) {
        ((GetKeystoreMsg.Handler) event).handle(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
            // keeps the original as its cause, so getMessageClass needs no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings;

    static {
        strings = new String[]{
    		""
    		,
        		""
        };
    	// Each entry is replaced in place during class initialization, so later readers see only
    	// decoded text.
    	for (int i = 0; i < strings.length; i++) strings[i] = decryptString(xorChars(strings[i]));
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Combined with the index-0 key in decryptString, a lone character ends up XORed with 0x38
        // ^ 0x42 = 0x7A.
        if (chars.length == 1) chars[0] ^= 0x38;
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String decryptString(char[] achar) {
      int i = 0;
      char[] achar1 = achar;
      int j = achar.length;
      do {
        if (j <= i)
          break;
        char c = achar1[i];
      // The position picks the key: index 7 gives 7 % 5 = 2, so that character is XORed with 0x40.
      switch (i % 5) {
        case 0: // '\0'
          c ^= 0x42;
          break;

        case 1: // '\001'
          c ^= 0x3f;
          break;

        case 2: // '\002'
          c ^= 0x40;
          break;

        case 3: // '\003'
          c ^= 0xa;
          break;

        default:
          c ^= 0x38;
          break;
        }
        achar1[i] = c;
        i++;
      } while (true);
      // achar1 is the caller's array, so the input is overwritten; the result is interned.
      return (new String(achar1)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // This assembler reports type code 13; the other assemblers in these files return 16,
            // 70 and 7, so each code is different.
            return 13;
        }

        public Class getMessageClass() {
            // On the first call it loads the class named by the second decoded entry and stores it
            // in the outer cachedClass.
            return GetKeystoreMsg.cachedClass == null ? (GetKeystoreMsg.cachedClass = GetKeystoreMsg.loadClass(strings[1])) : GetKeystoreMsg.cachedClass;
        }

        public void store(ManagerMsg message, OutputStream os) throws IOException {
            // Checks that the message is exactly the class from getMessageClass; nothing is
            // written to os because this message has no body.
            Assert.areEqual(getMessageClass(), message.getClass(), strings[0]);
        }

        public ManagerMsg restore(Session s, long id, InputStream is) throws IOException {
            // Reads nothing from is, because the id alone is enough to rebuild the message.
            return new GetKeystoreMsg(s, id);
        }

        private static final String[] strings;

        static {
            strings = new String[]{
        		""
        		,
        			""
            };
        	for (int i = 0; i < strings.length; i++) strings[i] = decryptString(xorChars(strings[i]));
        }

        // Single-character strings get an extra XOR before decoding
        private static char[] xorChars(String s) {
            char[] achar = s.toCharArray();
            // For a single character, this step and the index-0 key together give a net XOR of
            // 0x63 ^ 0x66 = 0x05.
            if (achar.length == 1) achar[0] ^= 0x63;
            return achar;
        }

        // XORs each character with a key that repeats every five positions
        private static String decryptString(char[] achar) {
          int i = 0;
          char[] achar1 = achar;
          int j = achar.length;
          do {
            if (j <= i)
              break;
            char c = achar1[i];
          switch (i % 5) {
            case 0: // '\0'
              c ^= 0x66;
              break;

            case 1: // '\001'
              c ^= 0x5c;
              break;

            case 2: // '\002'
              c ^= 0x60;
              break;

            case 3: // '\003'
              c ^= 0x2a;
              break;

            default:
              c ^= 0x63;
              break;
            }
            achar1[i] = c;
            i++;
          } while (true);
          return (new String(achar1)).intern();
        }
    }

    /**
     * Implemented by receivers of this message; accept calls handle and passes the message itself.
     */
    public interface Handler extends EventHandler {

        void handle(GetKeystoreMsg msg);
    }
}
