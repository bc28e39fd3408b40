package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 28;
    }

    public Class getMessageClass() {
        return (SetFailoverServiceConfigurationMsg.failoverMsgClass != null) ? SetFailoverServiceConfigurationMsg.failoverMsgClass : (SetFailoverServiceConfigurationMsg.failoverMsgClass = SetFailoverServiceConfigurationMsg.classForName(SetFailoverServiceConfigurationMsg$Assembler.className));
    }

    public void store(final ManagerMsg managerMsg, final OutputStream outputStream) throws IOException {
        XmlObjectAssembler.store(((SetFailoverServiceConfigurationMsg) managerMsg).getConfiguration(), outputStream);
    }

    public ManagerMsg restore(final Session session, final long n, final InputStream inputStream) throws IOException {
        return new SetFailoverServiceConfigurationMsg(session, n, (FailoverServiceConfiguration) XmlObjectAssembler.restore(inputStream));
    }

    private static final String className;

    static {
        className = unmask(prepareChars(""));
    }

    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\u0001');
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
        return (n != 0) ? ((n != 1) ? ((n == 2) ? 73 : ((n == 3) ? 66 : '\u0001')) : 52) : '|';
    }
}
