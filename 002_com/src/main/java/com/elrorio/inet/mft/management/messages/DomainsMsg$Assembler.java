package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DomainsMsg$Assembler implements ManagerMsgAssembler {

    private static final String className = decodeString(
        decodeChars(""));

    public int getMessageType() {
        return 31;
    }

    public Class getMessageClass() {
        return DomainsMsg.messageClass == null?
           (DomainsMsg.messageClass =
                DomainsMsg.classForName(className)):
           DomainsMsg.messageClass;
    }

    public void store(ManagerMsg msg,OutputStream os)
        throws IOException {
        XmlObjectAssembler.store(((DomainsMsg)msg).getDescriptors(),os);
    }

    public ManagerMsg restore(Session session,long requestId,InputStream is)
        throws IOException {
        DomainDescriptor[] descriptors =
         (DomainDescriptor[])((DomainDescriptor[])XmlObjectAssembler.restore(is));
        return new DomainsMsg(session,requestId,descriptors);
    }

    // Strings are stored XOR-masked and unmasked at class load.
    private static char[] decodeChars(String s) {
        char[]target = s.toCharArray();
        if(target.length == 1) target[0] ^= ' ';
        return target;
    }
    private static String decodeString(char[] target) {
        int i;
        char []arr;
        int j = (arr=target).length;
        for(i=0; j>i; i++)
            arr[i] ^= (char)
                          (i%5==0?'n':
                           i%5==1?'I':
                           i%5==2?'\003':
                           i%5==3?'/': ' ');
        return (new String(target)).intern();
    }
}
