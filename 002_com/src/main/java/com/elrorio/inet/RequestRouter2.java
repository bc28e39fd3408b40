/*
 * Tracks three per-session options, stored under userKey, domainKey and pathKey. Each of three
 * commands may change one of them only when the resulting combination is a registered key. That
 * key is the three values concatenated in the order userKey, domainKey, pathKey, and the handlers
 * map set up in the constructor links eight such keys to transfer objects. A session request
 * clears the options, adds the default codecs and binds this router to five classes loaded by
 * name. A BareMessage clears the options again. A LookupEvent builds the same key from its context
 * and installs the matching strategy.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps an FTP session's transfer settings (TYPE, MODE, STRU; REIN resets them) and answers the
 * LookupEvent with the TransferStrategy registered for them.
 */
public class RequestRouter2 extends AbstractEventHandler implements ConnectionHandler2, LookupEvent.Handler, CommandEvent2.Handler, StringArgumentMessage.Handler, StructureCommand.Handler, NameBinding {

    /**
     * Filled by registerHandlers in the constructor and only read afterwards. The presence of a
     * key is what isRegistered tests, and LookupEvent casts the stored values to TransferStrategy.
     */
    protected final Map handlers = new HashMap();
    /**
     * Lazily loaded classes used by bindClasses, each resolved on first use and reused for later
     * sessions.
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    static Class fourthBoundClass;
    static Class fifthBoundClass;

    /**
     * Option names for the three settings. Their stored values, concatenated, form the handlers
     * key.
     */
    protected static final String userKey;
    protected static final String domainKey;
    protected static final String pathKey;

    /**
     * Shared codec instances added to every session by bindFilters.
     */
    protected static final Codec2[] defaultFilters;

    private static final String[] strings;

    static {
        // The three option keys are assigned before the table, and defaultFilters is created last,
        // after strings is published.
        String[] obfuscatedStrings = new String[13];
        // Initialize domainKey, userKey, pathKey using xorDecode
        domainKey      = xorDecode(toKeyChars(""));
        userKey        = xorDecode(toKeyChars(""));
        pathKey        = xorDecode(toKeyChars(""));
        obfuscatedStrings[0]  = xorDecode(toKeyChars(""));
        obfuscatedStrings[1]  = xorDecode(toKeyChars(""));
        obfuscatedStrings[2]  = xorDecode(toKeyChars(""));
        obfuscatedStrings[3]  = xorDecode(toKeyChars(""));
        obfuscatedStrings[4]  = xorDecode(toKeyChars(""));
        obfuscatedStrings[5]  = xorDecode(toKeyChars(""));
        obfuscatedStrings[6]  = xorDecode(toKeyChars(""));
        obfuscatedStrings[7]  = xorDecode(toKeyChars(""));
        obfuscatedStrings[8]  = xorDecode(toKeyChars(""));
        obfuscatedStrings[9] = xorDecode(toKeyChars(""));
        obfuscatedStrings[10] = xorDecode(toKeyChars(""));
        obfuscatedStrings[11] = xorDecode(toKeyChars(""));
        obfuscatedStrings[12] = xorDecode(toKeyChars(""));
        strings = obfuscatedStrings;

        defaultFilters = new Codec2[]{new StringMessageCodec3(), new StructureCommandCodec(), new PairMessageCodec()};
    }

	/**
	 * The constructor calls the overridable registerHandlers, so an override runs before a
	 * subclass's own field initializers.
	 */
	public RequestRouter2() {
		registerHandlers();
	}

	public void handle(RequestEvent me) {
		Session s = me.getSession();
		// Clearing comes first, so the options start from known values before the codecs and
		// bindings are in place.
		clearOptions(s);
        bindFilters(s);
		bindClasses(s);
	}

	public void handle(LookupEvent e) {
		EventContext ctx = e.getContext();
		String user = (String)ctx.getOption(userKey);
        String password = (String)ctx.getOption(domainKey);
        String fileName = (String)ctx.getOption(pathKey);
		// The values are joined with no separator, so only the combined text counts. For example,
		// "A","BC","D" and "AB","C","D" both give "ABCD". A null option would append "null".
		String key = (new StringBuffer()).append(user).append(password).append(fileName).toString();
		TransferStrategy xf = (TransferStrategy)handlers.get(key);
        // When there is no match, the event's strategy is left as it was.
        if (xf != null)
		    e.setStrategy(xf);
    }

	public void onCommandEvent(CommandEvent2 e) {
        Session session = e.getSession();
        try {
            // Without an account, AuthException leads to 530 and no option changes. disconnect
            // runs pending work before the new value is tested.
            checkContext(session);
            disconnect(session);
            String user = e.getCommand();
            String password = (String)session.getOption(domainKey);
            String fileName = (String)session.getOption(pathKey);
            // The new value is tested together with the two current ones. Only on success is it
            // stored and 200 sent. Otherwise 504 is sent and the old value stays.
            if (isRegistered(user, password, fileName)) {
                session.setOption(userKey, user);
                reportErrorCode(session, 200);
            } else
                reportErrorCode(session, 504);
        } catch (AuthException ex) {
            reportErrorCode(session, 530);
        } finally {
            // Marks the event handled even when an exception other than AuthException propagates.
            e.setHandled();
        }
	}

    public void handle(StringArgumentMessage e) {
        Session session = e.getSession();
        try {
            checkContext(session);
            disconnect(session);
            String user = (String)session.getOption(userKey);
            // Upper-cased before both the check and the store, so "a" is tried and kept as "A".
            String password = e.getValue().toUpperCase();
            String fileName = (String)session.getOption(pathKey);
            if (isRegistered(user, password, fileName)) {
                session.setOption(domainKey, password);
                reportErrorCode(session, 200);
            } else
                reportErrorCode(session, 504);
        } catch (AuthException ex) {
            reportErrorCode(session, 530);
        } finally {
            e.setHandled();
        }
    }

	public void handle(StructureCommand e) {
        Session session = e.getSession();
		try {
			checkContext(session);
            disconnect(session);
			String user = (String)session.getOption(userKey);
			String password = (String)session.getOption(domainKey);
			// Upper-cased like the value in the handler above, whereas onCommandEvent uses its
			// command text unchanged.
			String fileName = e.getText().toUpperCase();
			if (isRegistered(user, password, fileName)) {
				session.setOption(pathKey, fileName);
                reportErrorCode(session, 200);
            }
            else
                reportErrorCode(session, 504);
		} catch (AuthException ex) {
			reportErrorCode(session, 530);
		} finally {
            e.setHandled();
        }
	}

	/**
	 * Puts all three options back to the state handle(RequestEvent) sets.
	 */
	public void bareMessageReceived(BareMessage evt) {
		clearOptions(evt.getSession());
	}

	/**
	 * Eight entries: each of the four transfer classes appears in a default form and in a form
	 * built with true.
	 */
	protected void registerHandlers() {
		handlers.put(strings[8], new ConnectHandler());
        handlers.put(strings[12], new ConnectHandler(true));
        handlers.put(strings[5], new CompressedStreamTransfer());
        handlers.put(strings[11], new CompressedStreamTransfer(true));
        handlers.put(strings[9], new DeflateLineTransformer());
        handlers.put(strings[7], new DeflateLineTransformer(true));
        handlers.put(strings[10], new CompressingTransferFilter());
        handlers.put(strings[6], new CompressingTransferFilter(true));
    }

    protected void bindFilters(Session s) {
        addItems(s, defaultFilters);
    }

	/**
	 * The same router instance is bound to all five classes, so one object receives each of these
	 * event kinds for the session.
	 */
	protected void bindClasses(Session s) {
		s.bind((firstBoundClass == null)?(firstBoundClass = loadClass(strings[4])):firstBoundClass, this);
		s.bind((secondBoundClass == null)?(secondBoundClass = loadClass(strings[1])):secondBoundClass, this);
        s.bind((thirdBoundClass == null)?(thirdBoundClass = loadClass(strings[0])):thirdBoundClass, this);
        s.bind((fourthBoundClass == null)?(fourthBoundClass = loadClass(strings[3])):fourthBoundClass, this);
		s.bind((fifthBoundClass == null)?(fifthBoundClass = loadClass(strings[2])):fifthBoundClass, this);
	}

	protected void clearOptions(Session s) {
		s.setOption(userKey, "");
        s.setOption(domainKey, "");
        s.setOption(pathKey, "");
	}

	/**
	 * Assumes the session is also an EventContext, otherwise the cast throws ClassCastException.
	 * The AuthException from requireAccount is what the handlers turn into 530.
	 */
	protected void checkContext(Session s) throws AuthException {
		requireAccount((EventContext)s);
	}

	/**
	 * Builds the key exactly as handle(LookupEvent) does, so an accepted combination is always one
	 * that lookup can resolve.
	 */
	protected boolean isRegistered(String user, String password, String fileName) {
		String key = (new StringBuffer()).append(user).append(password).append(fileName).toString();
		return handlers.get(key) != null;
	}

	/**
	 * Delegates to runPending. The three command handlers call it after the account check and
	 * before validation.
	 */
	protected void disconnect(Session s) {
        runPending(s);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, keeping it as the cause.
     */
    static Class loadClass(String name) {
        Class result;
        try {
            result = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            NoClassDefFoundError er = new NoClassDefFoundError();
            throw (NoClassDefFoundError)er.initCause(ex);
        }
        return result;
    }

    // STRING OBFUSCATION HELPER METHODS
    private static char[] toKeyChars(String value) {
        // Only a single-character input is altered here, with the same constant that keyAt returns
        // for i mod 5 == 4.
        char[] chars = value.toCharArray();

        if (chars.length == 1)
            chars[0] ^= (char) 0x17;

        return chars;
    }

    /**
     * XORs each character with keyAt of its index, so index 5 reuses the index-0 key. The result
     * is interned.
     */
    private static String xorDecode(char[] chars) {
        int len;
        for (int i = 0; (len = chars.length) > i; i++)
            chars[i] = (char) (chars[i] ^ keyAt(i));

        return new String(chars).intern();
    }

    private static int keyAt(int i) {
        switch(i % 5) {
            case 0:
               return 0x29;
            case 1:
               return 0x2e;
            case 2:
               return 0x79;
            case 3:
               return 0x1b;
            default:
               return 0x17;
        }
    }
}
