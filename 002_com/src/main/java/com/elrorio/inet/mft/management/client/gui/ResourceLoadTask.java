/*
 * Runs a ResourceTask for one host and resource descriptor through BaseTaskRunner under a
 * localized title, and lets the caller wait for its outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceLoadTask extends BaseTaskRunner {

    public ResourceLoadTask(EventContext context, String host, ResourceDescriptor resourceDescriptor) {
        // The title is resolved from the resource key when the task is built, and the ResourceTask
        // becomes the runner's operation.
        super(context, (new StringResource(context, resourceKey)).toString(), new ResourceTask(context, host, resourceDescriptor));
    }

    public void startAndWait() throws Throwable {
        start();
        // The outcome is checked after start. Unlike ServiceRequest.startAndWait, this method
        // returns nothing.
        assertSuccess();
    }

    /**
     * Declared after the constructor but assigned during class initialization, so it is set before
     * any instance is built.
     */
    private static final String resourceKey = decodeString(toXorChars(""));

	private static char[] toXorChars(String plainText) {
		char chars[] = plainText.toCharArray();
		if(chars.length == 1) chars[0] ^= 0x73;
		return chars;
	}
	// Decodes an XOR-obfuscated string using a five-character key cycle
	private static String decodeString(char encoded[]) {
		int len = encoded.length;
		char[] text = encoded;
		for(int i = 0; i < len; i++) {
			char current = text[i];
			switch(i % 5) {
				case 0:
					current ^= '5';
					break;

				case 1:
					current ^= 'Z';
					break;

				case 2:
					current ^= 'e';
					break;

				case 3:
					current ^= '%';
					break;

				default:
					current ^= 's';
					break;
			}
			text[i] = current;
		}		return (new String(text)).intern();
	}

}
