/*
 * Asks for a Message to be sent on a Session; fire dispatches the request, then calls
 * checkHandled, and returns the same instance so calls can chain.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.EventHandler;

public class SendMessageRequest extends AbstractSessionRequest {

  private final Message message;

  public SendMessageRequest(Session _session, Message _message) {
    super(_session);
    message = _message;
  }

  public Message getMessage() {
    return message;
  }

  @Override
  public void setHandled() {
    super.setHandled();
  }

  public SendMessageRequest fire() {
    dispatch();
    checkHandled();
    return this;
  }

  /**
   * The cast assumes every visitor given here implements Handler; any other EventHandler makes it
   * throw ClassCastException.
   */
  @Override
  protected void accept(EventHandler visitor) {
    ((Handler) visitor).handle(this);
  }

  public interface Handler extends EventHandler {

    void handle(SendMessageRequest evt);

  }

}
