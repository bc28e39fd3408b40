/*
 * Lists the names of the key exchanges on offer and builds the client key exchange for a chosen
 * name.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.util.List;

public interface ClientKeyExchangeFactory {

    List<String> keyExchanges();

    ClientKeyExchange keyExchangeFor(String name);
}
