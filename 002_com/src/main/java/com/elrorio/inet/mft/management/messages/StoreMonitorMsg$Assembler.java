package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assembles and disassembles <code>StoreMonitorMsg</code> message from the byte stream.
 *
 */
public class StoreMonitorMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] labels = {decode(prepare("")),
            decode(prepare(""))};

    public int getMessageType() {
        return 140;
    }

    public Class getMessageClass() {
        if (StoreMonitorMsg.monitorMsgClass == null)
            return (StoreMonitorMsg.monitorMsgClass = StoreMonitorMsg.loadClass(labels[1]));
        else
            return StoreMonitorMsg.monitorMsgClass;
    }

    public void store(ManagerMsg msgObj, OutputStream outputStream) throws IOException {
        StoreMonitorMsg msg = (StoreMonitorMsg)msgObj;
        BytesCodec.writeString(msg.getDomainName(), labels[0], outputStream);
        XmlObjectAssembler.store(msg.getMonitor(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BytesCodec.readString(inputStream, labels[0]);
        DirectoryMonitor monitor = (DirectoryMonitor)XmlObjectAssembler.restore(inputStream);
        return new StoreMonitorMsg(session, id, domainName, monitor);
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1d;
        }
        return cs;
    }

    // Reverses the per-character XOR masking of the string constants.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 29;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
