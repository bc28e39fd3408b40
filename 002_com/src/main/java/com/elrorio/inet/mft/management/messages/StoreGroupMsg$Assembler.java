package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assembles and disassembles <code>StoreGroupMsg</code>.
 *
 */
public class StoreGroupMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] labels = {decode(prepare("")),
            decode(prepare(""))};

    public int getMessageType() {
        return 52;
    }

    public Class getMessageClass() {
        if (StoreGroupMsg.groupMsgClass == null)
            return (StoreGroupMsg.groupMsgClass = StoreGroupMsg.loadClass(labels[1]));
        else
            return StoreGroupMsg.groupMsgClass;
    }

    public void store(ManagerMsg msgObj, OutputStream outputStream) throws IOException {
        StoreGroupMsg msg = (StoreGroupMsg)msgObj;
        BytesCodec.writeString(msg.getDomainName(), labels[0], outputStream);
        XmlObjectAssembler.store(msg.getGroup(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BytesCodec.readString(inputStream, labels[0]);
        Group group = (Group)XmlObjectAssembler.restore(inputStream);
        return new StoreGroupMsg(session, id, domainName, group);
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x60;
        }
        return cs;
    }

    // Reverses the per-character XOR masking of the string constants.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 96;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
