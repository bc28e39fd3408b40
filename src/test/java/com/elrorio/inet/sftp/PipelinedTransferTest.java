/*
 * Drives a pipelined SFTP download against streams put straight into the service's private fields
 * by reflection: no reply ever arrives, and the input fails once the test releases a latch. The
 * operation runs as a thread that reads replies while a second thread runs execute, which sends
 * requests. With the window full, the sender has two requests pending and waits; dropping the
 * connection must make execute fail with the read error instead of waiting forever.
 */
package com.elrorio.inet.sftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import org.junit.Test;

/** The pipelined SFTP transfer of {@link AbstractSftpFileService} over a session whose streams the test holds. */
public class PipelinedTransferTest {

    /**
     * Sets a private field of AbstractSftpFileService by name, so renaming the input or output
     * field breaks this test only at run time.
     */
    private static void setStream(AbstractSftpFileService service, String name, Object stream) throws Exception {
        Field field = AbstractSftpFileService.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(service, stream);
    }

    @Test
    public void downloadEndsWhenTheConnectionDropsWithTheWindowFull() throws Exception {
        SftpFileService3 service = new SftpFileService3(() -> null, 0, 1, Logger.getAnonymousLogger());
        final CountDownLatch drop = new CountDownLatch(1);
        // Requests go to a buffer nobody reads; only the count of pending requests matters here.
        setStream(service, "output", new ByteArrayOutputStream());
        // No reply arrives; once the test drops the connection, reading fails.
        setStream(service, "input", new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    // Blocks every read until the latch is released, then fails as a dropped
                    // connection would.
                    drop.await();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set; the read still fails below.
                    Thread.currentThread().interrupt();
                }
                throw new IOException("connection lost");
            }
        });
        final AbstractSftpFileService.ReadOperation download = new AbstractSftpFileService.ReadOperation(
                service, new byte[] {1}, 0L, new ByteArrayOutputStream(), FileService.TransferListener.NULL);
        // The operation itself runs as the reply reader on this thread, while execute runs on the
        // second thread below.
        Thread receiver = new Thread(download);
        // Daemon threads cannot keep the JVM alive if the test leaves them blocked.
        receiver.setDaemon(true);
        receiver.start();
        FutureTask<Void> sender = new FutureTask<Void>(() -> {
            download.execute();
            return null;
        });
        Thread sending = new Thread(sender);
        sending.setDaemon(true);
        sending.start();

        // One request more than the window of 1 holds, so the sender waits for a reply.
        for (int i = 0; i < 500 && download.pendingRequests.get() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, download.pendingRequests.get());
        // Releases the blocked read, which now throws.
        drop.countDown();
        try {
            sender.get(5, TimeUnit.SECONDS);
            fail("the download ended without the read error");
        } catch (ExecutionException e) {
            // The cause carries the stream's own message, so the reader's error reached the
            // sender.
            assertEquals("connection lost", e.getCause().getMessage());
        }
    }
}
