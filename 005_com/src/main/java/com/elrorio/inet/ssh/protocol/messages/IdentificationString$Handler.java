package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.k.a.C;

public interface IdentificationString$Handler extends Message$HandlerBase {

    void handle(IdentificationString identificationString, C<Message> resp);

}
