/*
 * Defines a management message that names a domain and a line count, with an assembler that writes
 * and reads these two fields and a handler interface that receives the message. createOutgoing
 * takes its id from a GetIdRequest, and Assembler.restore reads the fields back in the same order
 * that store writes them. The constructor passes both fields through Assert checks, so messages
 * built by either path go through the same checks. Each class decodes its own private strings
 * array in a static initializer, and the assembler caches the message class in the outer
 * cachedClass.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetLogMsg extends ManagerMsg {

	/**
	 * Passed through Assert.notNull in the constructor before it is stored, and written first by
	 * Assembler.store.
	 */
	private final String domainName;
	/**
	 * Checked against 0 in the constructor; it is written after the domain name as an unsigned
	 * int.
	 */
	private final int lines;
	static Class cachedClass;
	
	/**
	 * The id comes from firing a GetIdRequest on the session; the domain name and line count are
	 * passed unchanged to the constructor.
	 */
	public static GetLogMsg createOutgoing(Session s, String domainName, int lines) {
		return new GetLogMsg(s, new GetIdRequest(s).fire().getId(), domainName, lines);
	}
	
	public GetLogMsg(Session s, long id, String domainName, int lines) {
		super(s, id);
		
		Assert.notNull(domainName);
		this.domainName = domainName;
		
		// The fourth decoded entry is the third argument; the bound is 0, so a line count of 0 is
		// accepted.
		Assert.greaterOrEqual(lines, 0L, strings[3]);
		this.lines = lines;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public int getLines() {
		return lines;
	}
	
    public String getName() {
        // The name is the fifth decoded entry.
        return strings[4];
    }

    public String getParametersString() {
        return strings[0] + id + strings[2] + domainName + strings[1] + lines;
    }

    /**
     * The handler must implement GetLogMsg.Handler, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler event) {
        ((GetLogMsg.Handler) event).handle(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an unchecked NoClassDefFoundError and keeps the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings;

    static {
        strings = new String[]{
    		""
    		,
    		""
    		,
    		""
    		,
    			""
    		,
        		""
        };
    	// All five entries are decoded in place here, before the constructor or the getters read
    	// any of them.
    	for (int i = 0; i < strings.length; i++) strings[i] = decryptString(xorChars(strings[i]));
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // With the index-0 key added, a lone character is XORed with 0x5e ^ 0x19 = 0x47.
        if (chars.length == 1) chars[0] ^= 0x5e;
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
      // Index 9 gives 9 % 5 = 4 and falls to the default case, so that character is XORed with
      // 0x5e.
      switch (i % 5) {
        case 0: // '\0'
          c ^= 0x19;
          break;

        case 1: // '\001'
          c ^= 0x23;
          break;

        case 2: // '\002'
          c ^= 9;
          break;

        case 3: // '\003'
          c ^= 0x14;
          break;

        default:
          c ^= 0x5e;
          break;
        }
        achar1[i] = c;
        i++;
      } while (true);
      return (new String(achar1)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type code 70, distinct from 13, 16 and 7 in the other assemblers here.
            return 70;
        }

        public Class getMessageClass() {
            // Loads the class named by the first decoded entry only while cachedClass is null.
            return GetLogMsg.cachedClass == null ? (GetLogMsg.cachedClass = GetLogMsg.loadClass(strings[0])) : GetLogMsg.cachedClass;
        }

        public void store(ManagerMsg message, OutputStream os) throws IOException {
            // The cast throws ClassCastException if another message type is passed in.
            GetLogMsg msg = (GetLogMsg) message;
            // The domain name is written first, with the second decoded entry as the middle
            // argument; restore reads it with the same entry.
            BytesCodec2.writeString(msg.getDomainName(), strings[1], os);
            // The line count comes second; restore must read the fields in this order.
            UnsignedInt.writeUInt(msg.getLines(), os);
        }

        public ManagerMsg restore(Session s, long id, InputStream is) throws IOException {
        	String domainName = BytesCodec2.readString(is, strings[1]);
            // readUInt returns a long, and the cast narrows it to int before the constructor
            // checks it against 0.
            int lines = (int) UnsignedInt.readUInt(is);
            // Going through the constructor applies the same Assert checks to incoming messages as
            // to outgoing ones.
            return new GetLogMsg(s, id, domainName, lines);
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
            // The net XOR for a single character here is 0x14 ^ 0x26 = 0x32.
            if (achar.length == 1) achar[0] ^= 0x14;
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
              c ^= 0x26;
              break;

            case 1: // '\001'
              c ^= 0x19;
              break;

            case 2: // '\002'
              c ^= 0x11;
              break;

            case 3: // '\003'
              c ^= 0x43;
              break;

            default:
              c ^= 0x14;
              break;
            }
            achar1[i] = c;
            i++;
          } while (true);
          return (new String(achar1)).intern();
        }
    }

    /**
     * Receivers implement this to get the restored or outgoing message through accept.
     */
    public interface Handler extends EventHandler {

        void handle(GetLogMsg msg);
    }
}
