package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreDomainMsg$Assembler implements ManagerMsgAssembler {
	
	//===== FIELDS ===========================================================
	private static final String className = decode(prepare(""));
	
	//===== API ==============================================================

    public int getMessageType() {
        return 32;        
    }

    public Class getMessageClass() {
        if (StoreDomainMsg.cachedMessageClass == null) {
            return StoreDomainMsg.cachedMessageClass = StoreDomainMsg.loadClass(className);
        } else {
            return StoreDomainMsg.cachedMessageClass;
		}
    }

    public void store(ManagerMsg message, OutputStream output)
        throws IOException
    {
        StoreDomainMsg storeDomainMsg = (StoreDomainMsg) message;
		DomainDescriptor descriptor = storeDomainMsg.getDescriptor();
		XmlObjectAssembler.store(descriptor, output);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream input)
        throws IOException
    {
        DomainDescriptor descriptor = 
            (DomainDescriptor) XmlObjectAssembler.restore(input);
        
		return new StoreDomainMsg(session, msgId, descriptor);
	}

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
