/*
 * Keeps a task bound in the event context as a report-completed listener and routes each
 * ReportCompletedEvent, cast to Event, into the inherited onEvent. A Class looked up by name and
 * cached in a static field serves as the key for both bind in the constructor and unbind in
 * destroy.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;

public class ReportCompletedWorkflow extends WorkflowTask implements ReportCompletedListener {

    /**
     * Null until the first constructor or destroy call; shared across instances, so a successful
     * lookup is done only once.
     */
    static Class cachedClass;

    private static final String typeName =
            decodeString(prepareKey(""));

    public ReportCompletedWorkflow(MftDomain domain) {
        super(domain);

        String invokedName = typeName;

        if (cachedClass == null)
            cachedClass = loadClass(invokedName);

        Class expected = cachedClass;

        context.bind(expected, this);

    }

    public void destroy() {
        String invokedName = typeName;


        if (cachedClass == null)
            cachedClass = loadClass(invokedName);

        Class expected = cachedClass;

        context.unbind(expected, this);
    }


    public void onReportCompleted(ReportCompletedEvent event) {
        onEvent((Event) event);
    }


    /**
     * The unchecked error keeps ClassNotFoundException as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] prepareKey(String className) {
        char[] charArray = className.toCharArray();
        if (charArray.length == 1)
            charArray[0] ^= 23;
        
        return charArray;
    }


    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(char[] encryptedText) {
        int length = encryptedText.length;
        for (int i = 0; length > i; i++) {
            // For i = 3, 3 % 5 = 3 selects the fourth key value.
            encryptedText[i] ^= i % 5 == 0 ? '\b' : (i % 5 == 1 ? 25 : (i % 5 == 2 ? 1 : (i % 5 == 3 ? '\b' : 23)));
        }

        return new String(encryptedText).intern();
    }

}
