/*
 * Base for requests whose source is a Session, handing it back typed through getSession.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.AbstractRequest;

public abstract class AbstractSessionRequest extends AbstractRequest {
	public static int sessionCount;
	
	protected AbstractSessionRequest(Session session) {
		super(session);
	}
	
	public Session getSession() {
		return (Session)getSource();
	}
}
