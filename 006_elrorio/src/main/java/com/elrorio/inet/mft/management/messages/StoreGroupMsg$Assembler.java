package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreGroupMsg$Assembler implements ManagerMsgAssembler {

	private static final String[] strings = {decode(prepare("")),
			decode(prepare(""))};
    
    //===== API ==============================================================
	
	public int getMessageType() {
        return 52;        
	}

    public Class getMessageClass() {
        if (StoreGroupMsg.cachedMessageClass == null) {
            return StoreGroupMsg.cachedMessageClass = StoreGroupMsg.loadClass(strings[0]);
        } else {
            return StoreGroupMsg.cachedMessageClass;
        }
    }

	public void store(ManagerMsg message, OutputStream output) throws IOException {
		StoreGroupMsg storeGroupMsg = (StoreGroupMsg) message;
		String domainName = storeGroupMsg.getDomainName();
		BytesCodec2.writeString(domainName, strings[1], output);
		Group group = storeGroupMsg.getGroup();
		XmlObjectAssembler.store(group, output);
	}

	public ManagerMsg restore(Session session, long msgId, InputStream input) throws IOException {
		String domainName = BytesCodec2.readString(input, strings[1]);
		Group group = (Group) XmlObjectAssembler.restore(input);
		return new StoreGroupMsg(session, msgId, domainName, group);
	}

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
