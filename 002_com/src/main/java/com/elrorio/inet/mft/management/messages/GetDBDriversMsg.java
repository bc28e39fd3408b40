/*
 * Defines a management request with no payload beyond its id. createOutgoing obtains the id by
 * firing a GetIdRequest on the session, and the nested Assembler rebuilds an incoming instance
 * from the session and id alone without reading the stream. The assembler's store writes nothing
 * and only asserts that the message's class matches the class it serves. accept dispatches to a
 * GetDBDriversMsg.Handler, and the string constants come from the private unmask and decode
 * helpers at class load.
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

public class GetDBDriversMsg extends ManagerMsg {

	private static final String parametersTag = decode(unmask(""));

	private static final String nameTag = decode(unmask(""));

	/**
	 * Fires a GetIdRequest on the session to obtain the id; no other data is needed.
	 */
	public static GetDBDriversMsg createOutgoing(Session session) {
		return new GetDBDriversMsg(session, (new GetIdRequest(session)).fire().getId());
	}
	
	public GetDBDriversMsg(Session session, long id)
	{
		super(session, id);
	}	

	public String getName() {
		return nameTag;
	}
	
	/**
	 * Consists of the parameters tag followed by the numeric message id, since the message has no
	 * other fields.
	 */
	public String getParametersString()
	{
		return (new StringBuffer()).append(parametersTag).append(id).toString();
	}

	/**
	 * The cast throws a ClassCastException if the handler does not implement
	 * GetDBDriversMsg.Handler.
	 */
	protected void accept(EventHandler eventHandler)
	{
		((GetDBDriversMsg.Handler) eventHandler).handle(this);
	}

	// Decodes the XOR-masked string constants.
	private static char[] unmask(String s) {
		// Alters the character only when the input has length one; other inputs are returned
		// unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5c;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// XORs each character with one of five keys picked by index modulo 5, then interns the
		// result.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 11;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * Used only as the failure text of the class check in store.
    	 */
    	private static final String classMismatchMessage = decode(unmask(""));

    	public int getMessageType() {
    		return 18;
    	}

    	public Class getMessageClass() {
    		return GetDBDriversMsg.class;
    	}
	
    	/**
    	 * Nothing is written to the stream; the check compares the exact runtime class, so a
    	 * subclass instance would not match.
    	 */
    	public void store(ManagerMsg message, OutputStream out) throws IOException {
    		Assert.areEqual(getMessageClass(), message.getClass(), classMismatchMessage);
    	}

    	/**
    	 * Reads nothing from the stream, matching store, which writes nothing.
    	 */
    	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    		return new GetDBDriversMsg(session, id);
    	}

    	// Decodes the XOR-masked string constants.
    	private static char[] unmask(String s) {
    		char[] chars = s.toCharArray();
    		if (chars.length == 1) {
    			chars[0] ^= 0x4c;
    		}
    		return chars;
    	}

    	/**
    	 * Works like the outer decode but with this class's own five keys.
    	 */
    	private static String decode(char[] chars) {
    		for (int i = 0; i < chars.length; i++) {
    			int key;
    			switch (i % 5) {
    				case 0:
    					key = 1;
    					break;
    				case 1:
    					key = 110;
    					break;
    				case 2:
    					key = 31;
    					break;
    				case 3:
    					key = 8;
    					break;
    				default:
    					key = 76;
    					break;
    			}
    			chars[i] = (char) (chars[i] ^ key);
    		}
    		return new String(chars).intern();
    	}
    }

    /**
     * Implemented by code that handles this request when accept is called.
     */
    public interface Handler extends EventHandler {
        void handle(GetDBDriversMsg event);
    }
}
