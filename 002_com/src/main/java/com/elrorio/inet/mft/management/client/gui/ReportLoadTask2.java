/*
 * Runs a ReportLoadOperation for one file as a BaseTaskRunner, with a localized title and the
 * status display on, and exposes the loaded reports afterwards. Callers use runAndWait, which
 * starts the task and throws if it failed, and then call getReports on the returned instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ReportLoadOperation;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ReportLoadTask2 extends BaseTaskRunner {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    private static final String titleKey = decode(prepare(""));

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param eventContext EventContext implementation
     * @param filename     String
     */
    public ReportLoadTask2(EventContext eventContext, String filename) {
        // The title key is resolved here, and the three-argument base constructor turns the status
        // display on.
        super(eventContext, new StringResource(eventContext, titleKey).toString(),
                new ReportLoadOperation(eventContext, filename)
        );
    }

    //--------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------

    /**
     * Returns loaded reports.
     *
     * @return Report[]
     */
    public Report[] getReports() {
        // The cast holds because the constructor always passes a ReportLoadOperation. Read this
        // only after runAndWait has succeeded.
        return ((ReportLoadOperation) operation).getReports();
    }

    /**
     * Executes task and waits for the result.
     *
     * @return ReportLoadTask2
     * @throws Throwable throwable error occurred
     */
    public ReportLoadTask2 runAndWait() throws Throwable {
        // assertSuccess is checked as soon as start returns, and returning this allows getReports
        // to be chained.
        start();
        assertSuccess();

        return this;
    }

    //--------------------------------------------------------------------
    // String decoding
    //--------------------------------------------------------------------

    private static char[] prepare(String value) {
        // Only a one-character input is changed before decoding.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with the key for its index modulo 5, and the result is interned.
        // The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
