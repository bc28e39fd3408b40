package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 42;
    }

    public Class getMessageClass() {
        return StoreAccountMsg.storeAccountMsgClass == null ?
                StoreAccountMsg.storeAccountMsgClass = StoreAccountMsg.classForName(strings[0]) :
                StoreAccountMsg.storeAccountMsgClass;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        StoreAccountMsg storeAccountMsg = (StoreAccountMsg) message;
        BytesCodec.writeString(storeAccountMsg.getDomainName(), strings[1],
                outputStream);
        XmlObjectAssembler.store(storeAccountMsg.getAccount(), outputStream);
    }

    public ManagerMsg restore(Session session, long id,
                              InputStream inputStream) throws IOException {
        String domainName = BytesCodec.readString(inputStream, strings[1]);
        Account account = (Account) XmlObjectAssembler.restore(inputStream);
        return new StoreAccountMsg(session, id, domainName, account);
    }

    private static char[] toChars(String str) {
        char[] data = str.toCharArray();
        if(data.length == 1) data[0] = (char) (data[0] ^ 0x26);
        return data;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(char[] data) {
        for(int i = 0, len = data.length; i < len; i++) {
            data[i] = (char) (data[i] ^ (
                    i % 5 == 0 ? 0x18 :
                            i % 5 == 1 ? 0x3d :
                                    i % 5 == 2 ? 0x21 :
                                            i % 5 == 3 ? 0x27 :
                                                    0x26));
        }
        return new String(data).intern();
    }
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };
}
