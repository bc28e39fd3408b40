/*
 * Asks registered handlers for a new message id. fire runs every handler, one of which is expected
 * to call setId, then calls checkHandled, and the caller reads the result with getId.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.SessionRequest;
import com.elrorio.util.event.EventHandler;

public class GetIdRequest extends SessionRequest
{
  /**
   * Stays null until setId runs, so getId must come after a setId call.
   */
  private Long id;
  public static int state;

  public GetIdRequest(Session session) {
    super(session);
  }

  public long getId() {
    return this.id.longValue();
  }

  public void setId(long id) {
    this.id = new Long(id);
    // Supplying an id is also what marks the request as handled.
    setHandled();
  }

  public GetIdRequest fire() {
    iterateHandlers();
    checkHandled();
    return this; }

  protected void accept(EventHandler handler) {
    ((GetIdRequest.Handler)handler).handle(this);
  }

    public abstract interface Handler extends EventHandler
    {
      public abstract void handle(GetIdRequest request);
    }
}
