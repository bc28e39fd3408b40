package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventHandler;

/**
 * This event is fired when a user session is logged out.
 */
public final class UserLogoutEvent extends AbstractTransportEvent {
  private final Session session;
  private final String username;

  /**
   * Creates a new event object.
   *
   * @param domain   the domain the event belongs to
   * @param session  the session that was logged out
   * @param username the username thats associated with the logged out session
   */
  public UserLogoutEvent(MftDomain domain, Session session, String username) {
    super(domain, session.getConnection().getLocalAddress(), session.getConnection().getLocalPort(), session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort());
    this.session = session;
    this.username = username;
  }

  public Session getSession() {
    return session;
  }

  public String getUsername() {
    return username;
  }

  protected void accept(EventHandler handler) {
    ((Handler) handler).handle(this);
  }

  public interface Handler extends EventHandler {

    void handle(UserLogoutEvent event);

  }

}
