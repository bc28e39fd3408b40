package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDBDriversMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 18;
    }

    public Class getMessageClass() {
        return ( (GetDBDriversMsg.messageClass != null) ? GetDBDriversMsg.messageClass : (GetDBDriversMsg.messageClass = GetDBDriversMsg.classForName(strings[1])));
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        Assert.areEqual(getMessageClass(), msg.getClass(), strings[0]);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream stream) throws IOException {
        return new GetDBDriversMsg(session, msgId);
    }

    private static final String strings[] = { xorToString(xorToChars("")), xorToString(xorToChars("")) };

    private static char[] xorToChars(String string) {
        char[] cs = string.toCharArray();

        if (cs.length == 1) { cs[0] ^= 0x8; }

        return cs;
    }

    // decodes a string constant with a repeating five-value XOR key
    private static String xorToString(char[] cs) {
        int _length = cs.length;

        for (int _i = 0; _length > _i; ++_i) {
            int offset;
            switch (_i % 5) {
            case 0: offset = 117; break;
            case 1: offset = 8; break;
            case 2: offset = 124; break;
            case 3: offset = 40; break;
            default: offset = 8; break;
            }
            cs[_i] = (char) (cs[_i] ^ offset);
        }

        return new String(cs).intern();
    }
}
