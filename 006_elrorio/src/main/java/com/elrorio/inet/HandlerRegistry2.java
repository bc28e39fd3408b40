/*
 * Builds a new SessionEventHandler and binds a fixed series of newly created handler objects to
 * it, one after another. Every binding uses the same Class, which loadClass resolves by name the
 * first time it is needed. That Class is kept in the static cachedClass field, so later bindings
 * and later calls skip the lookup. The method is synchronized on the class, so two threads cannot
 * run the check-then-assign on cachedClass at once.
 */
package com.elrorio.inet;

public class HandlerRegistry2 {
    private static final String className = xorDecode(toXorBuffer(""));
    /**
     * Package-visible and filled lazily; it stays null until the first createMessageRegistry call
     * resolves className.
     */
    static Class cachedClass;


    /**
     * Each call returns a separate registry populated with handler instances constructed during
     * that call, bound in the order written here.
     */
    public static synchronized SessionEventHandler createMessageRegistry() {
        
        SessionEventHandler sessionEventHandler = new SessionEventHandler(3);
        // The conditional loads the class only while the cache is empty; once this first bind has
        // stored it, every following bind takes the cached branch.
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass,
                                  new StatusProtocolHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass,
                                  new RequestHandler2());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass,
                                  new ConnectionHandlerA());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass,
                                  new PermissionAuditHandler());

        // The same cached Class is used as the key for every remaining handler, so changing
        // className changes the binding for all of them together.
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new ConnectionEventHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new ClientSetupHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new FileAttributesHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new CreateDirectoryHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new DefaultRequestHandler());

        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new CodecErrorHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new SessionInitHandler2());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new CodecRegistrar());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new FileCopyHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new RelayHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new ErrorProtocolHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new ErrorAwareHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new ErrorReplyHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new ConnectionHandlerB());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new HandleErrorAuditHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new ConnectionCloseHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new ResponseMessageHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new SessionCloseHandler());
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new StatusReplyHandler());
                                  
        sessionEventHandler.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, new TimeoutEventHandler());

        return sessionEventHandler;
      
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause. This lets the lookup sit inside an expression without a throws
     * clause; initCause returns Throwable, hence the cast.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
         }
    }
	/**
	 * XORs each character with a key chosen by its index modulo 5, changing the array in place,
	 * and interns the result.
	 */
	private static String xorDecode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 'S';
				break;
			case 1:
				a[i] ^= 30;
				break;
			case 2:
				a[i] ^= 69;
				break;
			case 3:
				a[i] ^= 79;
				break;
			default:
				a[i] ^= 119;
			}
		}
		return new String(a).intern();
	}
	 /**
	  * Only a one-character input is altered, XORed with 'w', before xorDecode runs.
	  */
	 private static char[] toXorBuffer(String s) {
		 char[] a = s.toCharArray();
			if(a.length==1)
				a[0] ^=  'w';
			return a;
	}

}
