package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.AccountTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assembles and disassembles <code>StoreAccountTemplateMsg</code>.
 *
 */
public class StoreAccountTemplateMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] labels = {decode(prepare("")),
            decode(prepare(""))};

    public int getMessageType() {
        return 44;
    }

    public Class getMessageClass() {
        if (StoreAccountTemplateMsg.accountTemplateMsgClass == null)
            return (StoreAccountTemplateMsg.accountTemplateMsgClass = StoreAccountTemplateMsg.loadClass(labels[1]));
        else
            return StoreAccountTemplateMsg.accountTemplateMsgClass;
    }

    public void store(ManagerMsg msgObj, OutputStream outputStream) throws IOException {
        StoreAccountTemplateMsg msg = (StoreAccountTemplateMsg)msgObj;
        BytesCodec.writeString(msg.getDomainName(), labels[0], outputStream);
        XmlObjectAssembler.store(msg.getTemplate(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BytesCodec.readString(inputStream, labels[0]);
        AccountTemplate template = (AccountTemplate)XmlObjectAssembler.restore(inputStream);
        return new StoreAccountTemplateMsg(session, id, domainName, template);
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x74;
        }
        return cs;
    }

    // Reverses the per-character XOR masking of the string constants.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 116;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
