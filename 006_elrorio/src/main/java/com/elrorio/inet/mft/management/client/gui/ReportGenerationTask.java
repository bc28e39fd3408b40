/*
 * Runs a FetchReports operation for the given argument as a titled long task and exposes the
 * reports it fetched. runAndWait starts the task, asserts that it succeeded and returns the task
 * itself, so a caller can chain getReports.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.FetchReports;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ReportGenerationTask extends ManagementLongTask {

    public ReportGenerationTask(EventContext context, String s) {
        // The title is resolved from titleKey when the task is built, and FetchReports becomes the
        // wrapped operation.
        super(context, (new StringResource(context, titleKey)).toString(), new FetchReports(context, s));
    }

    public Report[] getReports() {
        // The cast holds because the only constructor passes a FetchReports as the operation.
        return ((FetchReports) operation).getReports();
    }

    public ReportGenerationTask runAndWait() throws Throwable {
        start();
        // If the run failed, assertSuccess decides the outcome before this returns, so getReports
        // is reached only after a successful run.
        assertSuccess();
        return this;
    }
    private static final String titleKey;

    static {
        titleKey = xorToString(xorBytes(""));
    }
    private static char[] xorBytes(String str) {
        char[] dd = str.toCharArray();
        // A one-character input is XORed here; others pass through.
        if (dd.length==1) dd[0] = (char)(dd[0] ^ 0x4f);
        return dd;
    }
    private static String xorToString(final char[] dd) {
        char[] ddd = dd;
        // The key cycles with index mod 5; the result is interned.
        for (int i = 0, im = ddd.length; i<im; i++) {
            char d = ddd[i];
            int r = 0;
            switch (i % 5) {
	case 0:
		r = 21;
		break;
	case 1:
		r = 108;
		break;
	case 2:
		r = 127;
		break;
	case 3:
		r = 66;
		break;
	default:
		r = 79;
		break;
}
            ddd[i] = (char)(d ^ (char)r);
        }
        return new String(ddd).intern();
    }
}
