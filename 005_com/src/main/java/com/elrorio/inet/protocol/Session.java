/*
 * Contract for a closable session that is an event source, holds a replaceable Connection and
 * handles CloseSessionsEvent.
 */
package com.elrorio.inet.protocol;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventSource;

public interface Session extends EventSource, CloseSessionsEvent.Handler {

  Connection getConnection();

  void setConnection(Connection connection);

  void close();

  boolean isClosed();

}
