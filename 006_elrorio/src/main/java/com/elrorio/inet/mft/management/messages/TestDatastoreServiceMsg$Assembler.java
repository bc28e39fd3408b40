package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestDatastoreServiceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 121;
    }

    public Class getMessageClass() {
        return TestDatastoreServiceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
        XmlObjectAssembler.store(((TestDatastoreServiceMsg) msg).getDescriptor(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
        return new TestDatastoreServiceMsg(session, id, descriptor);
    }

}
