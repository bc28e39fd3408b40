package com.elrorio.inet.ssh.protocol.transport;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.k.a.B;

public interface TransportServer$Listener {

    void onClosed(TransportServer server, B<Message> respond);

}
