package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    private static final String className = decodeString(
        decodeChars(""));

    public int getMessageType() {
        return 24;
    }

    public Class getMessageClass() {
        return EmailServiceConfigurationMsg.messageClass == null?
           (EmailServiceConfigurationMsg.messageClass =
                EmailServiceConfigurationMsg.classForName(className)):
           EmailServiceConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg msg,OutputStream os)
        throws IOException {
        EmailServiceConfigurationMsg emailServiceConfigurationMsg =
         ((EmailServiceConfigurationMsg)msg);
        XmlObjectAssembler.store(emailServiceConfigurationMsg.getConfiguration(),os);
        XmlObjectAssembler.store(emailServiceConfigurationMsg.getProperties(),os);
    }

    public ManagerMsg restore(Session session,long requestId,InputStream is)
        throws IOException {
        EmailServiceConfiguration configuration =
         (EmailServiceConfiguration)XmlObjectAssembler.restore(is);
        Properties properties =
         (Properties)XmlObjectAssembler.restore(is);
        return new EmailServiceConfigurationMsg(session,requestId,configuration,properties);
    }

    // Strings are stored XOR-masked and unmasked at class load.
    private static char[] decodeChars(String s) {
        char[]target = s.toCharArray();
        if(target.length == 1) target[0] ^= '|';
        return target;
    }
    private static String decodeString(char[] target) {
        int i;
        char []arr;
        int j = (arr=target).length;
        for(i=0; j>i; i++)
            arr[i] ^= (char)
                          (i%5==0?'=':
                           i%5==1?'H':
                           i%5==2?'^':
                           i%5==3?'\002': '|');
        return (new String(target)).intern();
    }
}
