package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 111;
    }

    public Class getMessageClass() {
        return StopDomainMsg.stopDomainMsgClass == null ?
                StopDomainMsg.stopDomainMsgClass = StopDomainMsg.classForName(strings[0]) :
                StopDomainMsg.stopDomainMsgClass;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        StopDomainMsg stopDomainMsg = (StopDomainMsg) message;
        BytesCodec.writeString(stopDomainMsg.getDomainName(), strings[1],
                outputStream);
    }

    public ManagerMsg restore(Session session, long id,
                              InputStream inputStream) throws IOException {
        String domainName = BytesCodec.readString(inputStream, strings[1]);
        return new StopDomainMsg(session, id, domainName);
    }

    private static char[] toChars(String str) {
        char[] data = str.toCharArray();
        if(data.length == 1) data[0] = (char) (data[0] ^ 0x17);
        return data;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(char[] data) {
        for(int i = 0, len = data.length; i < len; i++) {
            data[i] = (char) (data[i] ^ (
                    i % 5 == 0 ? 0x54 :
                            i % 5 == 1 ? 0x22 :
                                    i % 5 == 2 ? 0x6a :
                                            i % 5 == 3 ? 0x05 :
                                                    0x17));
        }
        return new String(data).intern();
    }
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };
}
