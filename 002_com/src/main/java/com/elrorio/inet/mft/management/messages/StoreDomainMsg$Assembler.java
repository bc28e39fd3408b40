package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assembles and disassembles <code>DomainDescriptor</code> message from byte stream.
 *
 */
public class StoreDomainMsg$Assembler implements ManagerMsgAssembler {

    private static final String label = decode(prepare(""));

    public int getMessageType() {
        return 32;
    }

    public Class getMessageClass() {
        if (StoreDomainMsg.domainMsgClass == null)
            return (StoreDomainMsg.domainMsgClass = StoreDomainMsg.loadClass(label));
        else
            return StoreDomainMsg.domainMsgClass;
    }

    public void store(ManagerMsg msgObj, OutputStream outputStream) throws IOException {
        StoreDomainMsg msg = (StoreDomainMsg)msgObj;
        XmlObjectAssembler.store(msg.getDescriptor(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        DomainDescriptor descriptor = (DomainDescriptor)XmlObjectAssembler.restore(inputStream);
        return new StoreDomainMsg(session, id, descriptor);
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1c;
        }
        return cs;
    }

    // Reverses the per-character XOR masking of the string constants.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 28;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
