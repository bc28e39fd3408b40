package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.ByteArrayIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetEventServiceMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 135;
    }

    public Class getMessageClass() {
        return (SetEventServiceMsg.eventServiceMsgClass != null) ? SetEventServiceMsg.eventServiceMsgClass : (SetEventServiceMsg.eventServiceMsgClass = SetEventServiceMsg.classForName(SetEventServiceMsg$Assembler.assemblerStrings[1]));
    }

    public void store(final ManagerMsg managerMsg, final OutputStream outputStream) throws IOException {
        final SetEventServiceMsg delegate = (SetEventServiceMsg) managerMsg;
        ByteArrayIO.writeString(delegate.getDomainName(), SetEventServiceMsg$Assembler.assemblerStrings[0], outputStream);
        XmlObjectAssembler.store(delegate.getDescriptor(), outputStream);
    }

    public ManagerMsg restore(final Session session, final long n, final InputStream inputStream) throws IOException {
        return new SetEventServiceMsg(session, n, ByteArrayIO.readString(inputStream, SetEventServiceMsg$Assembler.assemblerStrings[0]), (ServiceDescriptor) XmlObjectAssembler.restore(inputStream));
    }

    private static final String[] assemblerStrings;

    static {
        assemblerStrings = new String[]{
            unmask(prepareChars("")),
            unmask(prepareChars("")),
        };
    }

    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '(');
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmask(final char[] chars) {
        for (int length = chars.length, i = 0; i < length; i++) {
            chars[i] = (char) (chars[i] ^ k(i % 5));
        }
        return new String(chars).intern();
    }

    private static int k(final int n) {
        return (n != 0) ? ((n != 1) ? ((n == 2) ? 77 : ((n == 3) ? 61 : '(')) : 95) : 16;
    }
}
