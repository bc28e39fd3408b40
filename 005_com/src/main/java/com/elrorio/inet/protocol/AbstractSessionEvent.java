/*
 * Base for events raised by a Session: the constructor stores the session as source, getSession
 * casts it back, and fire runs the inherited dispatch.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.Event;

public abstract class AbstractSessionEvent extends Event {

  protected AbstractSessionEvent(Session source) {
    super(source);
  }

  public Session getSession() {
    return (Session) getSource();
  }

  public void fire() {
    dispatch();
  }

}
