package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultConfigurationsMsg$Assembler implements ManagerMsgAssembler {
    private static final String className;

    public int getMessageType() {
        return 22;
    }

    public Class getMessageClass() {
        if (DefaultConfigurationsMsg.messageClass == null) {
            DefaultConfigurationsMsg.messageClass = DefaultConfigurationsMsg.loadClass(className);
        }
        return DefaultConfigurationsMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream inStream) throws IOException {
        DefaultConfigurationsMsg configurationsMsg = (DefaultConfigurationsMsg)msg;
        XmlObjectAssembler.store(configurationsMsg.getConfigurations(), inStream);
    }

    public ManagerMsg restore(Session inSession, long inId, InputStream inStream) throws IOException {
        Configuration[] configs = (Configuration[])(Configuration[])XmlObjectAssembler.restore(inStream);
        return new DefaultConfigurationsMsg(inSession, inId, configs);
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 123;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        while (length > n) {
            array[n] ^= (char) (n % 5) == 0 ? 110
                    : (char) (n % 5) == 1 ? 49 : (char) (n % 5) == 2
                            ? 23
                            : (char) (n % 5) == 3 ? 34 : 123;
            n++;
        }
        return new String(array).intern();
    }

    static {
        className = decodeChars(prepareChars(""));
    }
}
