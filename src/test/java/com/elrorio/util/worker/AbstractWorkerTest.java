/*
 * Tests a worker that runs an overridden execute method and reports its progress to a listener.
 * The first test runs a failing worker on the calling thread and checks that onError receives the
 * exception and that the listener hears start, failure and end in that order. The second runs a
 * worker blocked on a latch in its own thread. There, await throws CancelledException while the
 * worker is cancelled, and after clearCancel it waits until execute returns.
 */
package com.elrorio.util.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.async.CancelledException;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class AbstractWorkerTest {

    /** Like the SSH ServiceRequest: a failing request keeps its error and the listener hears start, failure, end. */
    @Test
    public void failedRunIsReportedInOrder() throws Exception {
        final StringBuilder heard = new StringBuilder();
        final Throwable[] error = new Throwable[1];
        AbstractWorker worker = new AbstractWorker("request") {
            protected void execute() throws Exception {
                throw new IOException("no accept");
            }

            protected void onError(Throwable t) {
                error[0] = t;
            }
        };
        worker.setListener(new WorkerListener() {
            public void started(AbstractWorker w) { heard.append("started "); }
            public void failed(AbstractWorker w, Throwable cause) { heard.append("failed:" + cause.getMessage() + " "); }
            public void finished(AbstractWorker w) { heard.append("finished"); }
        });
        worker.run();
        assertTrue(worker.isDone());
        assertEquals("started failed:no accept finished", heard.toString());
        assertEquals("no accept", error[0].getMessage());
    }

    @Test
    public void awaitStopsOnCancelThenWaitsForTheEnd() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        AbstractWorker worker = new AbstractWorker() {
            protected void execute() throws Exception {
                release.await();
            }
        };
        new Thread(worker).start();
        // The test expects waitFor, given 2000 ms, to return true while execute is still blocked
        // on the latch.
        assertTrue(worker.waitFor(2000));
        worker.cancel();
        try {
            worker.await();
            fail("cancel ignored");
        } catch (CancelledException expected) {
        }
        worker.clearCancel();
        release.countDown();
        worker.await();
        assertTrue(worker.isDone());
    }
}
