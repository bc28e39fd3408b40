/*
 * Defines a management request for default configurations that carries only its id. Outgoing
 * instances get the id from a GetIdRequest fired on the session, and incoming ones are recreated
 * by the nested Assembler from the session and id, with no bytes read. store sends no payload and
 * only checks, through Assert, that it was given exactly a GetDefaultConfigurationsMsg. accept
 * passes the message to a GetDefaultConfigurationsMsg.Handler, and the tag constants are built
 * once by the private unmask and decode helpers.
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

public class GetDefaultConfigurationsMsg extends ManagerMsg {

	/**
	 * Prefix for getParametersString; built once when the class loads.
	 */
	private static final String parametersTag = decode(unmask(""));

	private static final String nameTag = decode(unmask(""));

	/**
	 * Each call fires one GetIdRequest on the session, and its id becomes the message id.
	 */
	public static GetDefaultConfigurationsMsg createOutgoing(Session session) {
		return new GetDefaultConfigurationsMsg(session, (new GetIdRequest(session)).fire().getId());
	}
	
	public GetDefaultConfigurationsMsg(Session session, long id)
	{
		super(session, id);
	}	

	public String getName() {
		return nameTag;
	}
	
	/**
	 * Joins the parameters tag and the id; no other state exists to report.
	 */
	public String getParametersString()
	{
		return (new StringBuffer()).append(parametersTag).append(id).toString();
	}

	/**
	 * A handler of the wrong type makes this cast throw a ClassCastException.
	 */
	protected void accept(EventHandler eventHandler)
	{
		((GetDefaultConfigurationsMsg.Handler) eventHandler).handle(this);
	}

	// Decodes the XOR-masked string constants.
	private static char[] unmask(String s) {
		// Only a one-character input is changed, by XOR with the fixed value; any other input
		// passes through.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x38;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Every character is XORed in place with a key selected by its index modulo 5, and the
		// interned String is returned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 5;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 56;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * Message given to Assert.areEqual when store receives a message of another class.
    	 */
    	private static final String classMismatchMessage = decode(unmask(""));

    	public int getMessageType() {
    		// Type code tying this assembler to the message; it differs from the codes of the
    		// other assemblers here.
    		return 21;
    	}

    	public Class getMessageClass() {
    		return GetDefaultConfigurationsMsg.class;
    	}
	
    	/**
    	 * Writes no bytes; the exact class comparison makes a subclass instance fail the check.
    	 */
    	public void store(ManagerMsg message, OutputStream out) throws IOException {
    		Assert.areEqual(getMessageClass(), message.getClass(), classMismatchMessage);
    	}

    	/**
    	 * The stream is left untouched, which keeps restore aligned with the empty payload from
    	 * store.
    	 */
    	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    		return new GetDefaultConfigurationsMsg(session, id);
    	}

    	// Decodes the XOR-masked string constants.
    	private static char[] unmask(String s) {
    		char[] chars = s.toCharArray();
    		if (chars.length == 1) {
    			chars[0] ^= 0x13;
    		}
    		return chars;
    	}

    	private static String decode(char[] chars) {
    		for (int i = 0; i < chars.length; i++) {
    			int key;
    			switch (i % 5) {
    				case 0:
    					key = 18;
    					break;
    				case 1:
    					key = 13;
    					break;
    				case 2:
    					key = 91;
    					break;
    				case 3:
    					key = 22;
    					break;
    				default:
    					key = 19;
    					break;
    			}
    			chars[i] = (char) (chars[i] ^ key);
    		}
    		return new String(chars).intern();
    	}
    }

    /**
     * Code that reacts to this request implements handle and receives the message through accept.
     */
    public interface Handler extends EventHandler {
        void handle(GetDefaultConfigurationsMsg event);
    }
}
