/*
 * Runs OutputReader on the test thread over a 3000-byte input that yields at most 700 bytes per
 * read. Checks that every byte reaches the local stream in order and that each received chunk is
 * reported to the listeners through bytesReceived with a running total.
 */
package com.elrorio.inet.bsd;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

/** Rexec's output pump: the remote command's output reaches the local stream whole, with running byte totals. */
public class OutputReaderTest {

    @Test
    public void copiesEverythingAndCountsTheBytes() throws Exception {
        byte[] remote = new byte[3000];
        // The repeating 26-letter cycle makes a lost or misplaced chunk show up in the string
        // comparison.
        for (int i = 0; i < remote.length; i++) {
            remote[i] = (byte) ('a' + i % 26);
        }
        // hands out at most 700 bytes per read, so the pump must loop
        InputStream in = new ByteArrayInputStream(remote) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Capping len splits the 3000 bytes into reads of 700, 700, 700, 700 and 200.
                return super.read(b, off, Math.min(len, 700));
            }
        };
        ByteArrayOutputStream local = new ByteArrayOutputStream();
        final List<Long> totals = new ArrayList<Long>();
        Vector<BsdListener> listeners = new Vector<BsdListener>();
        listeners.add(new BsdListener() {
            public void connected(BsdConnectedEvent event) {
            }

            public void disconnected(BsdDisconnectedEvent event) {
            }

            public void bytesTransmitted(BsdBytesTransmittedEvent event) {
            }

            public void bytesReceived(BsdBytesReceivedEvent event) {
                totals.add(event.getTotal());
            }
        });
        // run() is called directly rather than on a new thread, so copying is finished before the
        // assertions.
        new OutputReader(in, local, listeners).run();
        assertEquals(new String(remote, "US-ASCII"), local.toString("US-ASCII"));
        assertEquals(Long.valueOf(3000), totals.get(totals.size() - 1));
        // Five events match the five capped reads, 4 × 700 + 200, and the last running total is
        // the full 3000.
        assertEquals(5, totals.size());
    }
}
