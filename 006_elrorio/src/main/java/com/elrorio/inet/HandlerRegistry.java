/*
 * Builds the default session event dispatcher: a new SessionEventHandler with twenty-two handler
 * instances bound, one after another. Every bind uses the same class key, which is resolved by
 * name once and cached in a static field, so all handlers are registered against one key in source
 * order. The method is synchronized on the class, so the lazy caching of that key runs in one
 * thread at a time within this method.
 */
package com.elrorio.inet;

public class HandlerRegistry {

	private static final String encodedStrings = decode(toChars(""));

	static Class cachedClass;

	/**
	 * creates a registry with the default handlers bound
	 */
	public synchronized static SessionEventHandler createRegistry() {
		// Each call returns a new registry with new handler objects. Only the cached class is
		// shared between calls.
		SessionEventHandler registry = new SessionEventHandler(2);
		// Only the first evaluation calls loadClass; every later bind in this method and in later
		// calls reuses the cached value.
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new SessionBindHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new SessionHandler2());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new ServerRequestHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new KeyedDataFileHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new FileInfoHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new DataMessageHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new FileAttributesHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new CreateDirectoryHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new ProtocolStartHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new FileUploadHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new FileSizeHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new DispatchHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new FileCopyHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new FileInfoHandler2());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new FileWriteHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new RenameFileHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new FileRequestHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new DataFileHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new FileExistsHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new ResponseMessageHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new CommandRequestHandler());
		registry.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, new TimeoutEventHandler());
		return registry;
	}

	/**
	 * Converts ClassNotFoundException into an unchecked NoClassDefFoundError with the original as
	 * its cause, so the binds need no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		// A one-character input is first XORed with the same constant that decode uses at every
		// fifth index.
		if (chars.length == 1) {
			chars[0] ^= 0x3a;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string and interns the result
	private static String decode(char[] chars) {
		// Each character is XORed in place with a key picked by index mod 5, and the result is
		// interned.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 58;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
