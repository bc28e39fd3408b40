/*
 * Event that carries a Session and a type string, and is dispatched to visitors implementing the
 * nested Handler interface.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.EventHandler;

public class SessionClosedEvent extends AbstractSessionEvent {
	public final String type;
	
	public SessionClosedEvent(Session session, String type) {
		super(session);
		this.type = type;
	}
	
	/**
	 * Casts the visitor to Handler; any other EventHandler causes a ClassCastException.
	 */
	@Override
	protected void accept(EventHandler visitor) {
		( (SessionClosedEvent.Handler)visitor ).handle(this);
	}

	public static interface Handler extends EventHandler {
		public void handle(SessionClosedEvent event);
	}
}
