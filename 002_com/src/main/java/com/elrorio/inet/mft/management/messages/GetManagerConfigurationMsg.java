/*
 * Defines a management request that carries only its message id and no payload, plus the assembler
 * that writes it to and reads it from a stream. A message to send gets its id from a GetIdRequest
 * fired on the session. A received message is rebuilt by Assembler.restore from an id the caller
 * has already read. Dispatch goes through accept, which hands the message to the nested Handler.
 * The assembler reports type code 7 and stores the resolved message class in the outer class's
 * static cache.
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

public class GetManagerConfigurationMsg extends ManagerMsg {

	/**
	 * Fires one GetIdRequest on the same session before the message exists, so every outgoing
	 * message costs an id round through that request.
	 */
	public static GetManagerConfigurationMsg createOutgoing(Session session) {
		return new GetManagerConfigurationMsg(session, new GetIdRequest(session).fire().getId());
	}

	public GetManagerConfigurationMsg(Session session, long id) {
		super(session, id);
	}

	public String getName() {
		return strings[0];
	}

	@Override
	public String getParametersString() {
		// Appends the numeric id to a fixed prefix from the class's string table, so two messages
		// differ here only by id.
		return strings[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((GetManagerConfigurationMsg.Handler) handler).handle(this);
	}

	// Resolves a class by name, reporting a missing class as NoClassDefFoundError.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// initCause keeps the ClassNotFoundException as the cause, so the trace still shows
			// the failed lookup. The cast is needed because initCause is declared to return
			// Throwable.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5f;
		}
		return chars;
	}

	// Decodes the characters with a rotating five-value XOR key.
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 120;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 95;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the canonical instance, so equal results share one String object.
		return new String(chars).intern();
	}

	/**
	 * Filled lazily by Assembler.getMessageClass on first use and read back on later calls. It is
	 * left null until then.
	 */
	static Class messageClassCache;
	/**
	 * Built once during class initialization. getName reads index 0, and getParametersString reads
	 * index 1.
	 */
	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public static class Assembler implements ManagerMsgAssembler {

    	public int getMessageType() {
    		return 7;
    	}

    	public Class getMessageClass() {
    		return GetManagerConfigurationMsg.messageClassCache == null
    				? (GetManagerConfigurationMsg.messageClassCache = GetManagerConfigurationMsg.classForName(strings[0]))
    				: GetManagerConfigurationMsg.messageClassCache;
    	}

    	public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
    		// Nothing is written, because the message has no fields beyond the id. getClass must
    		// match exactly, so a subclass instance fails this check.
    		Assert.areEqual(getMessageClass(), msg.getClass(), strings[1]);
    	}

    	public ManagerMsg restore(Session session, long msgId, InputStream inputStream) throws IOException {
    		// Reads nothing from the stream, which mirrors store writing nothing. The id comes in
    		// from the caller.
    		return new GetManagerConfigurationMsg(session, msgId);
    	}

    	private static char[] toXorChars(String s) {
    		char[] chars = s.toCharArray();
    		if (chars.length == 1) {
    			chars[0] ^= 0xb;
    		}
    		return chars;
    	}

    	// Decodes the characters with a rotating five-value XOR key.
    	private static String xorDecode(char[] chars) {
    		for (int i = 0; i < chars.length; i++) {
    			int key;
    			switch (i % 5) {
    				case 0:
    					key = 125;
    					break;
    				case 1:
    					key = 2;
    					break;
    				case 2:
    					key = 92;
    					break;
    				case 3:
    					key = 127;
    					break;
    				default:
    					key = 11;
    					break;
    			}
    			chars[i] = (char) (chars[i] ^ key);
    		}
    		return new String(chars).intern();
    	}

    	/**
    	 * A separate table from the outer class's strings. store passes index 1 to the assertion.
    	 */
    	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    }

    public interface Handler extends EventHandler {
        void handle(GetManagerConfigurationMsg event);
    }
}
