package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    private static final String className = decodeString(
        decodeChars(""));

    public int getMessageType() {
        return 27;
    }

    public Class getMessageClass() {
        return FailoverServiceConfigurationMsg.messageClass == null?
           (FailoverServiceConfigurationMsg.messageClass =
                FailoverServiceConfigurationMsg.classForName(className)):
           FailoverServiceConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg msg,OutputStream os)
        throws IOException {
        XmlObjectAssembler.store(((FailoverServiceConfigurationMsg)msg).getConfiguration(),os);
    }

    public ManagerMsg restore(Session session,long requestId,InputStream is)
        throws IOException {
        FailoverServiceConfiguration configuration =
         (FailoverServiceConfiguration)XmlObjectAssembler.restore(is);
        return new FailoverServiceConfigurationMsg(session,requestId,configuration);
    }

    // Strings are stored XOR-masked and unmasked at class load.
    private static char[] decodeChars(String s) {
        char[]target = s.toCharArray();
        if(target.length == 1) target[0] ^= 'm';
        return target;
    }
    private static String decodeString(char[] target) {
        int i;
        char []arr;
        int j = (arr=target).length;
        for(i=0; j>i; i++)
            arr[i] ^= (char)
                          (i%5==0?'X':
                           i%5==1?'\036':
                           i%5==2?'3':
                           i%5==3?'_': 'm');
        return (new String(target)).intern();
    }
}
