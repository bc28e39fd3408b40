/*
 * Runs a LogService as a BaseTaskRunner task, titled by a string resource whose key is decoded at
 * class load. Callers build it from a context, domain name, service descriptor and log
 * configuration, which are all passed straight to the LogService. They then call startAndWait,
 * which calls start and then assertSuccess in that order.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.LogService;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class LogServiceTask extends BaseTaskRunner {

	private static final String titleKey = decodeString(toXorChars(""));

	public LogServiceTask(final EventContext context_, String domainName_,
			ServiceDescriptor serviceDescriptor_,
			LogConfiguration logConfiguration_) {
		// The title is resolved against the context's resources here, before the superclass
		// receives it, so it is fixed for the task's life.
		super(context_, new StringResource(context_, titleKey).toString(),
				new LogService(context_, domainName_, serviceDescriptor_,
						logConfiguration_));
	}

	public void startAndWait() throws Throwable {
		start();
		assertSuccess();
	}

	/**
	 * A one-char input is XORed with 72 before decoding; longer inputs pass through unchanged.
	 */
	private static char[] toXorChars(String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 72;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string constant
	private static String decodeString(char[] code_) {
		final int l = code_.length;
		for (int i = 0; l > i; i++) {
			int ff;

			switch (i % 5) {
			case 0:
				ff = 127;
				break;
			case 1:
				ff = 127;
				break;
			case 2:
				ff = 59;
				break;
			case 3:
				ff = 6;
				break;
			default:
				ff = 72;
				break;
			}

			code_[i] ^= ff;
		}
		return new String(code_).intern();
	}
}
