/*
 * An event for a named request with a non-null name, a non-null value and a required flag, which
 * defaults to true. throwIfUnhandled runs the handlers through iterateHandlers. It then throws any
 * RequestException a handler stored, or throws a RequestException with the message strings if no
 * handler marked the event handled. Each handler receives the event through
 * RequestEventHandler.onRequestEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.sftp.RequestException;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class RequestEvent extends Event {

	private final String name;
	private final String value;
	private final boolean required;

	private RequestException failure;

	public RequestEvent(EventContext context, String name, String value, boolean required) {
		super(context);
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(value);
		this.value = value;
		this.required = required;
	}

	public RequestEvent(EventContext context, String name, String value) {
		this(context, name, value, true);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * Storing a failure also marks the event handled, and a later call replaces an earlier
	 * failure.
	 */
	public void setFailure(RequestException e) {
		Assert.notNull(e);
		this.failure = e;
		setHandled();
	}

	/**
	 * This makes the inherited setHandled public and calls it unchanged.
	 */
	public void setHandled() {
		super.setHandled();
	}

	public RequestEvent throwIfUnhandled() throws RequestException {
		iterateHandlers();
		// The failure must be checked before isHandled, because setFailure also sets handled; in
		// the reverse order, a stored failure would be returned silently.
		if (failure != null)
			throw failure;
		if (!isHandled())
			throw new RequestException(strings);
		// Returns this so a call can be chained after a successful check.
		return this;
	}

	/**
	 * The handler is cast unchecked to RequestEventHandler.
	 */
	protected void accept(EventHandler handler) {
		((RequestEventHandler) handler).onRequestEvent(this);
	}

/*....Obfuscated constants.........................................................................*/

	private static final String strings = decode("");

	private static char[] toCharArray(String s) {
		return toCharArray(s.toCharArray());
	}

	private static char[] toCharArray(char chars[]) {
		 // Single-character inputs get an extra XOR with 63.
		 if (chars.length == 1) chars[0] ^= 63; return chars;
	}

	/**
	 * The keys cycle by index mod 5 through 82, 8, 38, 78 and 63.
	 */
	private static String decode(char chars[]) {
		int u = 0;
		int l = chars.length;
		while (l > u) {
			int u3 = u % 5;
			char c = chars[u];
			char new_c;
			switch (u3) {
			case 0:
				new_c = (char)(c ^ 82);
				break;
			case 1:
				new_c = (char)(c ^ 8);
				break;
			case 2:
				new_c = (char)(c ^ 38);
				break;
			case 3:
				new_c = (char)(c ^ 78);
				break;
			default:
				new_c = (char)(c ^ 63);
				break;
			}
			chars[u] = new_c;
			u++;
		}
		return new String(chars).intern();
	}

	private static String decode(String s) {
		return decode(toCharArray(s));
	}

}
