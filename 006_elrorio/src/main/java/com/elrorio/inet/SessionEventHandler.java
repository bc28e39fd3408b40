/*
 * Sets up each session and routes its messages. onSessionOpen acts only on events whose id equals
 * ownId: it stores a RequestQueue, registers the shared IntegerCodec, creates the read and write
 * Sequences, binds five event classes to this handler, fires a RequestEvent and sends store in a
 * MapCommand. Received commands go into the queue and are dispatched, and queries take from the
 * queue and fire a ResponseSender. Each write sequence number becomes a session option key for the
 * event's value, and lookupOption reads that key back from its 8-byte big-endian form. When the
 * queue paths throw, the error is logged at INFO and the session is closed.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.util.BigEndianBits;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.CommonEventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionEventHandler extends CommonEventContext implements SessionOpenEvent.Handler, ReceivedEvent.Handler, QueryEvent.Handler, ReadSequenceEvent.Handler, WriteSequenceEvent.Handler, TransformFactory.Handler {

	/**
	 * One codec instance is registered on every session opened by every handler.
	 */
	private static final IntegerCodec registry = new IntegerCodec();

	protected static final String readSequenceKey = $("");
	protected static final String writeSequenceKey = $("");
	protected static final String handlerOptionKey = $("");

	private static final String[] strings = { $(""), $(""),
			$(""), $(""), $(""),
			$(""), $(""),
			$(""), };

	protected final int ownId;
	/**
	 * Entries put here are sent in full by MapCommand each time a session opens.
	 */
	protected final Map store;
	protected final Logger log;

	static Class requestClass;
	static Class responseClass;
	static Class sessionClass;
	static Class closeClass;
	static Class errorClass;

	public SessionEventHandler(int anId) {
		ownId = anId;
		store = new HashMap();
		log = Logger.getLogger(strings[0]);
	}

	public String getValue(String aName) {
		return (String) store.get(aName);
	}

	public void putValue(String aName, byte[] anObj) {
		Assert.notNull(aName);
		Assert.notNull(anObj);

		store.put(aName, anObj);
	}

	public void removeValue(String aName) {
		store.remove(aName);
	}

	@Override
	public void onSessionOpen(final SessionOpenEvent anEvt) {
		Session session = anEvt.getSession();
		// An open event with another id is left unhandled so another handler can take it.
		if (!(isOwnId(anEvt.getId()))) 
		{
			return;
		}

		// The queue must exist before bindClasses and before messages arrive, because both handle
		// paths fetch it by handlerOptionKey.
		initSessionState(session);

		registerEventTypes(session, registry);

		// Read numbers start at 1 with bound 2147483647 (Integer.MAX_VALUE), while write numbers
		// start at 0 with bound Long.MAX_VALUE.
		session.setOption(readSequenceKey, new Sequence(1L, 2147483647L));
		session.setOption(writeSequenceKey, new Sequence(0L,
				Long.MAX_VALUE));

		bindClasses(session);

		new RequestEvent(this, session).fire();

		new MapCommand(session, ownId, store).send();

		// Marked handled only after every step succeeds, so if a step throws, the event stays
		// unhandled.
		anEvt.setHandled();
	}

	@Override
	public void handle(final ReceivedEvent anEvt) {
		Session session = anEvt.getSession();

		try {
			((RequestQueue) session.getOption(handlerOptionKey)).put((Command) anEvt
					.getMessage());

			new MessageDispatcher(session, anEvt.getMessage()).fire();

			anEvt.setHandled();
		} catch (Throwable e) {
			// Any Throwable, Errors included, ends in logging and closing the session, and the
			// event is not marked handled.
			log.log(Level.INFO, strings[7], e);

			session.close();
		}
	}

	@Override
	public void handle(QueryEvent anEvt) {
		Session session = anEvt.getSession();

		try {
			// The command is taken from the queue before the response is fired, and the same
			// command becomes the query's message.
			Command request = ((RequestQueue) session.getOption(handlerOptionKey))
					.take(session);

			(new ResponseSender(session, request)).fire();

			anEvt.setMessage(request);
		} catch (Throwable e) {
			log.log(Level.INFO, strings[6], e);

			session.close();
		}
	}

	@Override
	public void assignReadSequence(ReadSequenceEvent anEvt) {
		long val = ((Sequence) anEvt.getSession()
				.getOption(readSequenceKey)).nextValue();
		anEvt.setSequence(val);
	}

	@Override
	public void lookupOption(final TransformFactory anEvt) {
		// the 8 sequence bytes are the key stored by assignWriteSequence
		AutoUnbindingHandler handler = (AutoUnbindingHandler) anEvt
				.getSession().getOption(new Long(BigEndianBits.getLong(anEvt.getSequenceBytes(), 0)));

		// If no option exists for the key, the event's handler is left unchanged.
		if (handler != null)
			anEvt.setHandler(handler);
	}

	@Override
	public void assignWriteSequence(WriteSequenceEvent anEvt) {
		Session session = anEvt.getSession();
		long sequence = ((Sequence) session
				.getOption(writeSequenceKey)).nextValue();
		// For example, sequence 5 stores the value under Long 5 and emits bytes 00 00 00 00 00 00
		// 00 05, which lookupOption turns back into 5.
		Long key = new Long(sequence);

		session.setOption(key, anEvt.getValue());
		byte[] val = new byte[8];

		BigEndianBits.putLong(sequence, val, 0);

		anEvt.setSequenceBytes(val);

	}

	protected boolean isOwnId(int anId) {
		return (anId == ownId);
	}

	protected void initSessionState(Session aSession) {
		RequestQueue handlerState = new RequestQueue();
		aSession.setOption(handlerOptionKey, handlerState);
	}

	/**
	 * Each class is loaded by name once, cached in a static field and reused by every instance.
	 */
	protected void bindClasses(Session aSession) {
		aSession.bind(
				(requestClass == null ? (requestClass = loadClass(strings[4]))
						: requestClass), this);
		aSession.bind(
				(responseClass == null ? (responseClass = loadClass(strings[2]))
						: responseClass), this);
		aSession.bind(
				(sessionClass == null ? (sessionClass = loadClass(strings[5]))
						: sessionClass), this);
		aSession.bind((closeClass == null ? (closeClass = loadClass(strings[1]))
				: closeClass), this);
		aSession.bind((errorClass == null ? (errorClass = loadClass(strings[3]))
				: errorClass), this);
	}

	protected void registerEventTypes(Session aSession, ProtocolCodecType aCodec) {
		// The codec is stored both under its Integer type id and under each class it handles, so
		// it can be found by either.
		aSession.setOption(new Integer(aCodec.getTypeId()), aCodec);

		Class[] types = aCodec.getClasses();

		for (int i = 0; i < types.length; ++i) 
		{
			aSession.setOption(types[i], aCodec);
		}
	}

	static Class loadClass(String aClassName) {
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException e) {
			Error err = new NoClassDefFoundError();

			err.initCause(e);

			throw err;
		}
	}

	// decodes an obfuscated string constant
	private static String $(String str) {
		return xorToString(toXorChars(str));
	}

	private static char[] toXorChars(String str) {
		char[] ch = str.toCharArray();

		if (ch.length == 1) {
			// Single-character input gets an extra XOR with 6.
			ch[0] ^= 6;
		}

		return ch;
	}

	private static String xorToString(char[] str) {
		char[] ch = str;

		for (int i = 0, sz = ch.length; i < sz; i++) {
			int k;
			// Key by index modulo 5, for example index 1 uses 0x7e.
			switch (i % 5) {
			case 0:
				k = 0x76;
				break;
			case 1:
				k = 0x7e;
				break;
			case 2:
				k = 0x71;
				break;
			case 3:
				k = 0x17;
				break;
			default:
				k = 0x6;
				break;
			}
			ch[i] ^= k;
		}

		return (new String(ch)).intern();
	}
}
