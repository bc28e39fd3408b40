/*
 * Event context that owns one connection and acts as a session for it. The constructor stores the
 * connection and, when asked, binds this object into the enclosing context under two classes that
 * are looked up by name on first use. close runs at most once: it closes the connection, fires a
 * session-close event and then a connection event, unbinds from the enclosing context, and clears
 * options and handlers. getConnection, setConnection, close and isClosed synchronize on this
 * object.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

public class ConnectionContext extends CommonEventContext implements Session {
	
	protected Connection connection;
	
	protected boolean closed;

	/**
	 * setConnection runs before bindContext, so anything the enclosing context does on binding
	 * already sees a non-null connection.
	 */
	public ConnectionContext(EventContext parent, Connection connection, boolean attach) {
		super(parent);

		setConnection(connection);
		
		if (attach) {
			bindContext();
		}
	}

	public synchronized Connection getConnection() {
		return connection;
	}

	public synchronized void setConnection(Connection connection) {
		Assert.notNull(connection);
		this.connection = connection;
	}

	public void accept(SessionVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Treats the stopping of the domain as a request to close this session; repeated calls do
	 * nothing once closed is set.
	 */
	public void onClosed(DomainStopper source) {
		close();
	}

	/**
	 * closed is set before the connection is closed and the events fire, so a listener that calls
	 * close again returns at once instead of repeating the shutdown.
	 */
	public synchronized void close() {
		if (closed) {
			return;
		}

		closed = true;

		connection.close();

		new SessionCloseEvent(this).fire();

		new ConnectionEvent(this).fire();
		
		unbindContext();

		options.clear();
		handlers.clear();

		System.gc();
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	/**
	 * Does nothing when there is no enclosing context; otherwise registers this object under both
	 * binding classes, caching each Class in a static field after the first lookup.
	 */
	protected void bindContext() {
		if (enclosedContext == null) {
			return;
		}
		enclosedContext.bind(primaryBindingClass == null ? (primaryBindingClass = classForName(strings[1])) : primaryBindingClass, this);
		enclosedContext.bind(secondaryBindingClass == null ? (secondaryBindingClass = classForName(strings[0])) : secondaryBindingClass, this);
	}

	/**
	 * Mirrors bindContext with the same two classes, so everything registered at construction is
	 * removed on close.
	 */
	protected void unbindContext() {
		if (enclosedContext == null) {
			return;
		}
		enclosedContext.unbind(primaryBindingClass == null ? (primaryBindingClass = classForName(strings[1])) : primaryBindingClass, this);
		enclosedContext.unbind(secondaryBindingClass == null ? (secondaryBindingClass = classForName(strings[0])) : secondaryBindingClass, this);
	}
	static Class primaryBindingClass;
	
	static Class secondaryBindingClass;
	
	/**
	 * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps the original
	 * cause, so the lazy lookups in bindContext and unbindContext need no try block.
	 */
	static Class classForName(String typeName) {
		try {
			return Class.forName(typeName);
		} catch (ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}
	

	private static String xorDecode(char[] s) {
		int len = s.length;
		final int XOR_MASK_LEN = 5;
		int[] xorMasks = new int[XOR_MASK_LEN];
		xorMasks[0] = 0x00000016;
		xorMasks[1] = 0x00000026;
		xorMasks[2] = 0x00000033;
		xorMasks[3] = 0x00000031;
		xorMasks[4] = 0x00000078;
		for (int pos=0; len > pos; pos++) {
			s[pos] ^= xorMasks[pos % XOR_MASK_LEN];
		}
		return new String(s).intern();
	}

	private static final String[] strings = {
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed(""))
	};
	
	private static char[] toXorSeed(String s) {
			char[] result = s.toCharArray();
			if (result.length == 1) {
				result[0] = (char) (result[0] ^ 0x78); 
			}
			return result;
	}	
}
