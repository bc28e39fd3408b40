/*
 * Wraps a ManagerTask in a LongTask so that it runs as a cancellable long operation. work runs the
 * operation and records its failure. cancel stops both the long task and the operation. onDone
 * fires a status message only when no failure was recorded. Subclasses pass in a concrete
 * operation and read their results back from it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;

public abstract class ManagementLongTask extends LongTask {
    protected ManagementLongTask(EventContext context, String title, boolean flag, ManagerTask operation) {
        // The flag argument goes straight to LongTask; the shorter constructor fixes it to true.
        super(title, flag);
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(operation);
        this.operation = operation;
    }

    protected ManagementLongTask(EventContext context, String title, ManagerTask operation) {
        super(title, true);
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(operation);
        this.operation = operation;
    }

    public void cancel() {
        super.cancel();
        // The superclass is cancelled first and then the operation, so both the task wrapper and
        // the running work are told to stop.
        operation.cancel();
    }

    protected void work() throws Exception {
        operation.run();
        // A failure is recorded in the inherited error field rather than thrown, so work returns
        // normally even when the operation failed.
        error = operation.getFailure();
    }

    protected void onDone() {
        super.onDone();
        // The status text is looked up through StringResource with doneMessageKey, and it is fired
        // only after a run that left error null.
        if(error == null)
            (new StatusEvent(context, (new StringResource(context, doneMessageKey)).toString())).fire();
    }

    protected EventContext getEventContext() {
        // Returns the operation's own context, which may differ from the context given to the
        // constructor.
        return operation.getContext();
    }

    protected final EventContext context;
    protected final ManagerTask operation;
    public static boolean verbose;
    private static final String doneMessageKey;

    static {
        doneMessageKey = xorToString(xorBytes(""));
    }
    private static char[] xorBytes(String str) {
        char[] dd = str.toCharArray();
        // A single character is XORed here; other lengths pass through.
        if (dd.length==1) dd[0] = (char)(dd[0] ^ 0x55);
        return dd;
    }
    private static String xorToString(final char[] dd) {
        char[] ddd = dd;
        // Decoding XORs by index mod 5 and interns the result.
        for (int i = 0, im = ddd.length; i<im; i++) {
            char d = ddd[i];
            int r = 0;
            switch (i % 5) {
	case 0:
		r = 103;
		break;
	case 1:
		r = 33;
		break;
	case 2:
		r = 52;
		break;
	case 3:
		r = 16;
		break;
	default:
		r = 85;
		break;
}
            ddd[i] = (char)(d ^ (char)r);
        }
        return new String(ddd).intern();
    }
}
