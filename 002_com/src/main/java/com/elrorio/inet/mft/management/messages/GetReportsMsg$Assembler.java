package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetReportsMsg$Assembler implements ManagerMsgAssembler {

	public int getMessageType() {
		return 100;
	}

	public Class getMessageClass() {
		return GetReportsMsg.messageClassCache == null
				? (GetReportsMsg.messageClassCache = GetReportsMsg.classForName(strings[1]))
				: GetReportsMsg.messageClassCache;
	}

	public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
		BytesCodec.writeString(((GetReportsMsg) msg).getDomainName(), strings[0], outputStream);
	}

	public ManagerMsg restore(Session session, long msgId, InputStream inputStream) throws IOException {
		String domainName = BytesCodec.readString(inputStream, strings[0]);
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

	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

}
