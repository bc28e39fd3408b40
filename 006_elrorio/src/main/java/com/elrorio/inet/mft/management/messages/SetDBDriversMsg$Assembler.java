package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDBDriversMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 20;
    }

    public Class getMessageClass() {
        return SetDBDriversMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream dos) throws IOException {
        String[] drivers = ((SetDBDriversMsg)msg).getDrivers();
        XmlObjectAssembler.store(drivers, dos);
    }

    public ManagerMsg restore(Session session, long id, InputStream dis) throws IOException {
        String[] driverNames = (String[])XmlObjectAssembler.restore(dis);
        return new SetDBDriversMsg(session, id, driverNames);
    }
}
