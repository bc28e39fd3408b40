/*
 * Defines a management request that names one domain, plus the assembler that serializes that
 * name. An outgoing instance gets its id from a GetIdRequest fired on the session. The constructor
 * refuses a null domain name. Assembler.store writes the name through BytesCodec2, and restore
 * reads it back the same way, then builds the message with the caller's id. The assembler reports
 * type code 80 and caches the message class in the outer class's static field on first lookup.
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

public class GetStatisticsMsg extends ManagerMsg {

	public static GetStatisticsMsg createOutgoing(Session session, String domainName) {
		// The id comes from one GetIdRequest fired on the given session. The domain name is passed
		// through unchanged.
		return new GetStatisticsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
	}

	public GetStatisticsMsg(Session session, long id, String domainName) {
		super(session, id);
		// Checked before assignment, so both new and restored messages with a null name fail at
		// construction.
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getName() {
		return strings[1];
	}

	@Override
	public String getParametersString() {
		// Uses only the prefix and the id. The domain name does not appear in this string.
		return strings[0] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((GetStatisticsMsg.Handler) handler).handle(this);
	}

	// Resolves a class by name, reporting a missing class as NoClassDefFoundError.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Keeps the ClassNotFoundException as the cause. The cast is required because
			// initCause returns Throwable.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x75;
		}
		return chars;
	}

	// Decodes the characters with a rotating five-value XOR key.
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 67;
					break;
				default:
					key = 117;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final String domainName;
	/**
	 * Set on the first Assembler.getMessageClass call and reused afterwards. It stays null before
	 * then.
	 */
	static Class messageClassCache;
	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public static class Assembler implements ManagerMsgAssembler {

    	public int getMessageType() {
    		return 80;
    	}

    	public Class getMessageClass() {
    		return GetStatisticsMsg.messageClassCache == null
    				? (GetStatisticsMsg.messageClassCache = GetStatisticsMsg.classForName(strings[1]))
    				: GetStatisticsMsg.messageClassCache;
    	}

    	public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
    		// The domain name is the whole payload. The second argument, strings[0], is the same
    		// entry restore passes, so writer and reader use matching arguments.
    		BytesCodec2.writeString(((GetStatisticsMsg) msg).getDomainName(), strings[0], outputStream);
    	}

    	public ManagerMsg restore(Session session, long msgId, InputStream inputStream) throws IOException {
    		// Reads the single string that store wrote. Any read failure comes out as the
    		// IOException from BytesCodec2.
    		String domainName = BytesCodec2.readString(inputStream, strings[0]);
    		// Rebuilding through the constructor reapplies the null check to the decoded name.
    		return new GetStatisticsMsg(session, msgId, domainName);
    	}

    	private static char[] toXorChars(String s) {
    		char[] chars = s.toCharArray();
    		if (chars.length == 1) {
    			chars[0] ^= 0x17;
    		}
    		return chars;
    	}

    	// Decodes the characters with a rotating five-value XOR key.
    	private static String xorDecode(char[] chars) {
    		for (int i = 0; i < chars.length; i++) {
    			int key;
    			switch (i % 5) {
    				case 0:
    					key = 119;
    					break;
    				case 1:
    					key = 118;
    					break;
    				case 2:
    					key = 69;
    					break;
    				case 3:
    					key = 99;
    					break;
    				default:
    					key = 23;
    					break;
    			}
    			chars[i] = (char) (chars[i] ^ key);
    		}
    		return new String(chars).intern();
    	}

    	/**
    	 * The assembler's own table, distinct from the outer one. Both store and restore use index
    	 * 0.
    	 */
    	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    }

    public interface Handler extends EventHandler {
        void handle(GetStatisticsMsg event);
    }
}
