/*
 * Declares the one operation every client-side key exchange offers: run it over a message
 * connection with session state, checking the host key through a service.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.util.connection.ReadableMessageConnection;

public interface ClientKeyExchange {

	KeyExchangeResult exchangeKeys(ReadableMessageConnection<Message> connection, ClientSession session, HostKeyVerificationService verificationService) throws Exception ;

}
