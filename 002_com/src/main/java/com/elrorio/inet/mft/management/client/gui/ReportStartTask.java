/*
 * Runs a ReportStartOperation for the given user and report through BaseTaskRunner, with its title
 * taken from a string resource. execute calls start and then assertSuccess, both inherited.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ReportStartOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ReportStartTask extends BaseTaskRunner {
    private static final String titleKey = decodeString(toXorChars(""));

    public ReportStartTask(EventContext context, String user, Report report) {
        super(context, (new StringResource(context, titleKey)).toString(), new ReportStartOperation(context, user, report));
    }

    public void execute() throws Throwable {
        // Starts the operation first, so that assertSuccess checks an operation that has already
        // run.
        start();
        assertSuccess();
    }

    // First step of decoding a string constant: single characters get an extra XOR
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    // Second step: XOR each character with a repeating five-value key
    private static String decodeString(char[] key) {
        char[] array = key;
        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) { 
            array[i] ^= new int[]{2, 31, 32, 12, 3}[i % 5];
        }
        return new String(key).intern();
    }
}
