/*
 * Fetches a named service's statistics through a StatisticsFetcher run by BaseTaskRunner, and
 * exposes the fetched Statistics once the run has been checked.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.StatisticsFetcher;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class ServiceRequest extends BaseTaskRunner {

    public ServiceRequest(EventContext context, String serviceName) {
        super(context, (new StringResource(context, resourceKey)).toString(), new StatisticsFetcher(context, serviceName));
    }

    public Statistics getStatistics() {
        // The cast holds because the constructor passes a StatisticsFetcher as the operation.
        return ((StatisticsFetcher)operation).getStatistics2();
    }

    public ServiceRequest startAndWait() throws Throwable {
        start();
        assertSuccess();
        // Returning this lets a caller chain calls, e.g. new ServiceRequest(context,
        // name).startAndWait().getStatistics().
        return this;
    }

    /**
     * Static, so it is assigned at class initialization before the constructor reads it.
     */
    private static final String resourceKey = decodeString(toXorChars(""));

	private static char[] toXorChars(String plainText) {
		char chars[] = plainText.toCharArray();
		if(chars.length == 1) chars[0] ^= 0x37;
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
					current ^= 'H';
					break;

				case 1:
					current ^= '}';
					break;

				case 2:
					current ^= '8';
					break;

				case 3:
					current ^= 'M';
					break;

				default:
					current ^= '7';
					break;
			}
			text[i] = current;
		}		return (new String(text)).intern();
	}

}
