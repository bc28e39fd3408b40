/*
 * Defines a management request that carries one domain name, together with the code that moves it
 * through the messaging layer. An outgoing instance takes its id from a GetIdRequest fired on the
 * session. An incoming instance is rebuilt by the nested Assembler, whose store and restore handle
 * only the domain name, while the session and id reach restore from its caller. Dispatch goes
 * through accept, which passes the message to a handler implementing the nested Handler interface,
 * and the string constants are produced once at class load by the private unmask and decode
 * helpers.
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

public class GetAccessRulesMsg extends ManagerMsg {

	/**
	 * Built during static initialisation, so unmask and decode run before any instance exists;
	 * nameTag below is produced the same way.
	 */
	private static final String domainNameTag = decode(unmask(""));

	private static final String nameTag = decode(unmask(""));

	private final String domainName;

	/**
	 * Fires one GetIdRequest on the same session for every call and uses the id it returns for the
	 * new message.
	 */
	public static GetAccessRulesMsg createOutgoing(Session session, String domainName) {
		return new GetAccessRulesMsg(session, (new GetIdRequest(session)).fire().getId(), domainName);
	}
	
	public GetAccessRulesMsg(Session session, long id, String domainName)
	{
		super(session, id);
		// The domain name is checked with Assert.notNull before it is stored, and store later
		// writes this field exactly as held.
		Assert.notNull(domainName);
		this.domainName = domainName;
	}	

	public String getDomainName() {
		return domainName;
	}	

	public String getName() {
		return nameTag;
	}
	
	public String getParametersString()
	{
		return (new StringBuffer()).append(domainNameTag).append(id).toString();
	}

	/**
	 * Casts to the nested Handler, so a handler that does not implement GetAccessRulesMsg.Handler
	 * fails here with a ClassCastException.
	 */
	protected void accept(EventHandler eventHandler)
	{
		((GetAccessRulesMsg.Handler) eventHandler).handle(this);
	}

	// Decodes the XOR-masked string constants.
	private static char[] unmask(String s) {
		// Only a one-character input has its character XORed with the fixed value; inputs of any
		// other length come back unchanged in the new array.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4a;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character is XORed with a key chosen by its index modulo 5, so the five keys repeat
		// every five characters; interning the result makes equal constants share one String
		// instance.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 98;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * Passed to BytesCodec2 on both write and read, so store and restore must agree on it for
    	 * the field to round-trip.
    	 */
    	private static final String domainNameKey = decode(unmask(""));

    	public int getMessageType() {
    		return 90;
    	}

    	public Class getMessageClass() {
    		return GetAccessRulesMsg.class;
    	}
	
    	/**
    	 * Writes the domain name alone; the id and session are not part of this payload.
    	 */
    	public void store(ManagerMsg message, OutputStream out) throws IOException {
    		GetAccessRulesMsg typedMessage = (GetAccessRulesMsg)message;
    		BytesCodec2.write(typedMessage.getDomainName(), domainNameKey, out);
    	}

    	/**
    	 * Reads with the same key used in store and then goes through the public constructor, so
    	 * incoming messages get the same non-null check.
    	 */
    	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    		String domainName = BytesCodec2.read(in, domainNameKey);
    		return new GetAccessRulesMsg(session, id, domainName);
    	}

    	// Decodes the XOR-masked string constants.
    	private static char[] unmask(String s) {
    		// Same scheme as the outer helper but with its own constant, so this class builds its
    		// key independently of the enclosing class.
    		char[] chars = s.toCharArray();
    		if (chars.length == 1) {
    			chars[0] ^= 0x78;
    		}
    		return chars;
    	}

    	private static String decode(char[] chars) {
    		for (int i = 0; i < chars.length; i++) {
    			int key;
    			switch (i % 5) {
    				case 0:
    					key = 16;
    					break;
    				case 1:
    					key = 85;
    					break;
    				case 2:
    					key = 83;
    					break;
    				case 3:
    					key = 21;
    					break;
    				default:
    					key = 120;
    					break;
    			}
    			chars[i] = (char) (chars[i] ^ key);
    		}
    		return new String(chars).intern();
    	}
    }

    /**
     * The type accept casts to; code that reacts to this message implements handle.
     */
    public interface Handler extends EventHandler {
        void handle(GetAccessRulesMsg event);
    }
}
