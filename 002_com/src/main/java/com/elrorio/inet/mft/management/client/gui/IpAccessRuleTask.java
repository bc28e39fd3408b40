/*
 * runs a SetIpAccessRulesTask that applies the given rules to one service, under a localized title
 * whose resource key is decoded into a static field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetIpAccessRulesTask;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class IpAccessRuleTask extends BaseTaskRunner {

	public IpAccessRuleTask(EventContext context, String serviceId, IPAccessRule[] rules) {
		// titleKey is static, so it is already set when it is used inside the super(...)
		// arguments.
		super(context, new StringResource(context, titleKey).toString(), new SetIpAccessRulesTask(context, serviceId, rules));
	}

	public void execute() throws Throwable {
		start();
		// runs after start; execute declares throws Throwable, so whatever assertSuccess raises
		// passes to the caller.
		assertSuccess();
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0b01111011;
		}
		return chars;
	}

	// decodes a string literal with a repeating five-character key
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= "i9t>{".charAt(i % 5);
		}
		return new String(chars).intern();
	}

	private static final String titleKey = decodeString(toXorChars(""));
}
