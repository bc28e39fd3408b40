/*
 * runs a SetServiceDescriptorTask that writes a ServiceDescriptor for one service, titled by a
 * string resource whose key is decoded into a static field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetServiceDescriptorTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceDescriptorTask extends BaseTaskRunner {

	public ServiceDescriptorTask(EventContext context, String serviceId, ServiceDescriptor data) {
		// the title is resolved from titleKey when the object is built, which works inside
		// super(...) because the field is static.
		super(context, new StringResource(context, titleKey).toString(), new SetServiceDescriptorTask(context, serviceId, data));
	}

	public void execute() throws Throwable {
		start();
		// follows start; whatever assertSuccess raises passes to the caller, since execute
		// declares throws Throwable.
		assertSuccess();
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0b00100010;
		}
		return chars;
	}

	// decodes a string literal with a repeating five-character key
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= "\u0018B36\"".charAt(i % 5);
		}
		return new String(chars).intern();
	}

	private static final String titleKey = decodeString(toXorChars(""));
}
