package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetAccountsMsg extends ManagerMsg {

	private static final String nameTag = decode(unmask(""));
	
	private static final String domainNameTag = decode(unmask(""));

	private final String domainName;

	public static GetAccountsMsg createOutgoing(Session session, String domainName) {
		return new GetAccountsMsg(session, (new GetIdRequest(session)).fire().getId(), domainName);
	}
	
	public GetAccountsMsg(Session session, long id, String domainName)
	{
		super(session, id);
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

	protected void accept(EventHandler eventHandler)
	{
		((GetAccountsMsg$Handler) eventHandler).handle(this);
	}

	// Decodes the XOR-masked string constants.
	private static char[] unmask(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 6;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 6;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
