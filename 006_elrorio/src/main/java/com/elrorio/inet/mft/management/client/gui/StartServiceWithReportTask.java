/*
 * Long-running management task that wraps a ServiceReportTask for the given endpoint and Report.
 * The task's title is resolved from the context once, at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ServiceReportTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class StartServiceWithReportTask extends ManagementLongTask {

    private static final String resourceKey = xorToString(xorBytes(""));

    public StartServiceWithReportTask(EventContext eventContext, String endpoint, Report results) {
        super(eventContext, new StringResource(eventContext, resourceKey).toString(), new ServiceReportTask(eventContext, endpoint, results));
    }

    /**
     * start must come before assertSuccess, which checks that run's outcome; failures are passed
     * on to the caller as Throwable.
     */
    public void runTask() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] xorBytes(String bArray) {
        char[] bytes = bArray.toCharArray();

        if (bytes.length == 1)
            bytes[0] ^= (char) 12;

        return bytes;
    }

    /**
     * Each char is XORed with the key at its index mod 5 (95, 112, 47, 118, 12), and the result is
     * interned.
     */
    private static String xorToString(char[] bytes) {

        for (int i = 0, len = bytes.length; i < len; ++i) {
            bytes[i] = ((char) (bytes[i] ^ (i % 5 == 0 ? (char) 95 :
                    (i % 5 == 1 ? (char) 112 :
                            (i % 5 == 2 ? (char) 47 :
                                    (i % 5 == 3 ? (char) 118
                                            : (char) 12))))));
        }

        return new String(bytes).intern();
    }

}
