/*
 * Handles error file requests in the protocol layer. It reports a class loaded by name as its
 * event class. Writing a request never produces output; it calls checkKind and then throws an
 * IOException carrying the request's message.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.inet.file.FileTarget;

import java.io.IOException;

public final class ErrorHandler
  extends ProtocolBase
{
	static Class cachedClass;
	private static final String strings = decode(prepare(""));

  
  public Class getEventClass()
  {
    // The class is loaded on the first call and cached in the static field for later calls.
    return cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass;
  }
  
  public void write(FileRequest file, FileTarget target)
    throws IOException
  {
    checkKind(file);
    // The cast throws ClassCastException if the request is not an ErrorFileRequest, so the
    // IOException is never reached in that case.
    throw new IOException(((ErrorFileRequest)file).getMessage());
  }

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {throw (Error) new NoClassDefFoundError().initCause(e);}
	}
	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		if (c.length == 1) c[0] ^= 82;
		return c;
	}
	// XOR-unmasks an entry of the string table
	private static String decode(char[] c) {
		for (int i = 0, j; (j = c.length) > i; i++) {
			c[i] ^= (char) (i % 5 == 0 ? 8 : i % 5 == 1 ? 88 : i % 5 == 2 ? 6 : i % 5 == 3 ? 100 : 82);
		}
		return new String(c).intern();
	}
}
