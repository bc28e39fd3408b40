package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SetEmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 25;
    }

    public Class getMessageClass() {
        return SetEmailServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream dos) throws IOException {
        SetEmailServiceConfigurationMsg message = (SetEmailServiceConfigurationMsg)msg;
        XmlObjectAssembler.store(message.getConfiguration(), dos);
        XmlObjectAssembler.store(message.getProperties(), dos);
    }

    public ManagerMsg restore(Session session, long id, InputStream dis) throws IOException {
        EmailServiceConfiguration configuration = (EmailServiceConfiguration) XmlObjectAssembler.restore(dis);
        Properties properties = (Properties) XmlObjectAssembler.restore(dis);
        return new SetEmailServiceConfigurationMsg(session, id, configuration, properties);
    }
}
