package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetAccountsMsg$Assembler implements ManagerMsgAssembler {

	private static final String domainNameKey = decode(unmask(""));

	public int getMessageType() {
		return 40;
	}

	public Class getMessageClass() {
		return GetAccountsMsg.class;
	}
	
	public void store(ManagerMsg message, OutputStream out) throws IOException {
		GetAccountsMsg typedMessage = (GetAccountsMsg)message;
		BytesCodec.write(typedMessage.getDomainName(), domainNameKey, out);
	}

	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
		String domainName = BytesCodec.read(in, domainNameKey);
		return new GetAccountsMsg(session, id, domainName);
	}

	// Decodes the XOR-masked string constants.
	private static char[] unmask(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 8;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 56;
					break;
				default:
					key = 8;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
