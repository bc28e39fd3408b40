/*
 * Defines a management request that names one domain, plus the assembler that moves that name
 * through a stream. createOutgoing takes its id from a GetIdRequest fired on the session. The
 * constructor rejects a null domain name, so every instance holds one. Assembler.store writes only
 * the domain name with BytesCodec2. restore reads it back in the same form and pairs it with an id
 * the caller supplies. The assembler reports type code 100 and fills the outer class's static
 * class cache on first use.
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

public class GetReportsMsg extends ManagerMsg {

	public static GetReportsMsg createOutgoing(Session session, String domainName) {
		// Fires one GetIdRequest on the session to get the id before building the message.
		return new GetReportsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
	}

	public GetReportsMsg(Session session, long id, String domainName) {
		super(session, id);
		// The check runs before the field is set, so a null name fails here and not later in
		// store.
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
		// Joins a fixed prefix with the numeric id. The domain name is not part of this string.
		return strings[0] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((GetReportsMsg.Handler) handler).handle(this);
	}

	// Resolves a class by name, reporting a missing class as NoClassDefFoundError.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The cast is needed because initCause returns Throwable. The original exception stays
			// attached as the cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7b;
		}
		return chars;
	}

	// Decodes the characters with a rotating five-value XOR key.
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 77;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 9;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 123;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final String domainName;
	/**
	 * Starts out null, is set by the first Assembler.getMessageClass call, and is then reused.
	 */
	static Class messageClassCache;
	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public static class Assembler implements ManagerMsgAssembler {

    	public int getMessageType() {
    		return 100;
    	}

    	public Class getMessageClass() {
    		return GetReportsMsg.messageClassCache == null
    				? (GetReportsMsg.messageClassCache = GetReportsMsg.classForName(strings[1]))
    				: GetReportsMsg.messageClassCache;
    	}

    	public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
    		// Writes the domain name as the only payload. strings[0] is passed as the second
    		// argument, and restore passes the same entry when reading, so the two sides stay in
    		// step.
    		BytesCodec2.writeString(((GetReportsMsg) msg).getDomainName(), strings[0], outputStream);
    	}

    	public ManagerMsg restore(Session session, long msgId, InputStream inputStream) throws IOException {
    		// Must read exactly what store wrote, in the same order. If the stream ends early, the
    		// IOException comes from BytesCodec2.
    		String domainName = BytesCodec2.readString(inputStream, strings[0]);
    		// The decoded name goes through the constructor, so the null check also applies to
    		// restored messages.
    		return new GetReportsMsg(session, msgId, domainName);
    	}

    	private static char[] toXorChars(String s) {
    		char[] chars = s.toCharArray();
    		if (chars.length == 1) {
    			chars[0] ^= 0xe;
    		}
    		return chars;
    	}

    	// Decodes the characters with a rotating five-value XOR key.
    	private static String xorDecode(char[] chars) {
    		for (int i = 0; i < chars.length; i++) {
    			int key;
    			switch (i % 5) {
    				case 0:
    					key = 8;
    					break;
    				case 1:
    					key = 71;
    					break;
    				case 2:
    					key = 50;
    					break;
    				case 3:
    					key = 43;
    					break;
    				default:
    					key = 14;
    					break;
    			}
    			chars[i] = (char) (chars[i] ^ key);
    		}
    		return new String(chars).intern();
    	}

    	/**
    	 * The assembler's own table, kept apart from the outer class's table. Index 0 is shared by
    	 * store and restore.
    	 */
    	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    }

    public interface Handler extends EventHandler {
        void handle(GetReportsMsg event);
    }
}
