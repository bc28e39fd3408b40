package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AuthTimeoutEvent extends Event
{
	
	/**
	 * Constructs a new AuthTimeoutEvent using the specified context.
	 * @param context The {@link EventContext} for this new event.
	 */
	public AuthTimeoutEvent(EventContext context) {
		super(context);
	}
	
	/**
	 * The authentication timeout, in milliseconds.
	 * @return The timeout, or <tt>defaultTimeout</tt> if not set.
	 */
	public long getTimeout(long defaultTimeout) {
		return timeout != null ? timeout.longValue() : defaultTimeout;
	}
	
	/**
	 * Sets the authentication timeout, in milliseconds, and marks this
	 * event as handled.
	 * @param timeout The new timeout, not negative.
	 */
	public void setTimeout(long timeout) {
		Assert.greaterOrEqual(timeout, 0L, AuthTimeoutEvent.encodedMessage);
		this.timeout = new Long(timeout);
		setHandled();
	}
	
	/**
	 * Dispatches this event to all interested handlers.
	 * @return This event.
	 */
	public AuthTimeoutEvent fire() {
		iterateHandlers();
		return this;
	}
	
	protected void accept(EventHandler handler) {
		((ConfigurableService)handler).configureAuthTimeout(this);
	}
	
	private Long timeout;
	private static final String encodedMessage;
	
	private static char[] decodeChars(final String s) {
		final char[] charArray = s.toCharArray();
		if (charArray.length == 1) {
			final char[] array = charArray;
			final int n = 0;
			array[n] ^= ',';
		}
		return charArray;
	}
	
	private static String decodeString(final char[] array) {
		for (int length = array.length, i = 0; i < length; ++i) {
			switch (i % 5) {
				case 0: {
					final char[] array2 = array;
					final int n = i;
					array2[n] ^= '{';
					continue;
				}
				case 1: {
					final char[] array3 = array;
					final int n2 = i;
					array3[n2] ^= '\u0019';
					continue;
				}
				case 2: {
					final char[] array4 = array;
					final int n3 = i;
					array4[n3] ^= 'i';
					continue;
				}
				case 3: {
					final char[] array5 = array;
					final int n4 = i;
					array5[n4] ^= '?';
					continue;
				}
				default: {
					final char[] array6 = array;
					final int n5 = i;
					array6[n5] ^= ',';
					continue;
				}
			}
		}
		return new String(array).intern();
	}
	
	static {
		encodedMessage = decodeString(decodeChars(""));
	}
}
