/*
 * Handles a request event by binding its session to a class loaded by name and registering two
 * codecs on that session. It then answers each data command by sending a SizedCommand built from
 * the command's file id and the constant 8, and marks the command handled. The bound class is
 * loaded on first use and cached in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

public class BindingHandler2
  extends AbstractFileEventHandler implements ConnectionHandler2 {
	private static final ProtocolCodecType[] handlers = {
		new LongBytesCodec(),
		new LongIntMessageCodec()
	};

	static Class cachedClass;
	private static final String strings = decode(prepare(""));
  
  public void handle(RequestEvent e)
  {
    Session session = e.getSession();
    // Only the first call loads the class; later calls reuse cachedClass. A class that cannot be
    // found surfaces as NoClassDefFoundError from loadClass.
    session.bind(cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass, this);
    registerActions(session, handlers);
  }
  
  public void onDataCommand(DataCommand msg)
  {
    scheduleTask(msg.getSession(), msg.getFileId());
    // The command is marked handled only after the send returns, so an exception from scheduleTask
    // leaves it unmarked.
    msg.setHandled();
  }
  
  protected void scheduleTask(Session session, long fileId)
  {
    new SizedCommand(session, fileId, 8).send();
  }

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {throw (Error) new NoClassDefFoundError().initCause(e);}
	}
	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		if (c.length == 1) c[0] ^= 64;
		return c;
	}
	// XOR-unmasks an entry of the string table
	private static String decode(char[] c) {
		for (int i = 0, j; (j = c.length) > i; i++) {
			// The key cycles through five values by index mod 5, so positions 0, 5 and 10 share a
			// value. XOR is its own inverse, so running the same cycle again restores the input.
			c[i] ^= (char) (i % 5 == 0 ? 45 : i % 5 == 1 ? 111 : i % 5 == 2 ? 118 : i % 5 == 3 ? 33 : 64);
		}
		return new String(c).intern();
	}
}
