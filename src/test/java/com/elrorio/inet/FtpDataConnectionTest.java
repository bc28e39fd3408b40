/*
 * Connects a loopback socket pair and wraps the accepted side in a SocketConnection and a
 * ConnectionEventContext. A DataSink with a CompressedStreamTransfer then sends or receives on
 * that side while the test works the client side. Each test waits on waitUntilDone before checking
 * the bytes and the total reported to Result. The last test round-trips bytes through
 * CompressingTransferFilter without sockets.
 */
package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

/**
 * The FTP data connection: a transfer strategy copies a file over a TCP connection on 127.0.0.1 in its own
 * thread (RETR after REST, STOR in compressed mode) and reports the byte count when done; the record
 * structure escapes the byte 255 and ends with the end-of-file code.
 */
public class FtpDataConnectionTest {

    /**
     * Records only the completion callback; total starts at -1, so a completion that never arrives
     * shows as -1 rather than 0.
     */
    static class Result implements TransferListener {
        long total = -1;
        Throwable error;

        public void dataTransferred(TransferStrategy strategy, long bytes, long totalBytes) {
        }

        /**
         * Synchronized so that a completion reported from another thread sets both fields
         * together.
         */
        public synchronized void transferCompleted(TransferStrategy strategy, long totalBytes, Throwable error) {
            this.total = totalBytes;
            this.error = error;
        }
    }

    private static Socket[] connectedPair(ServerSocket server) throws Exception {
        // With a backlog of 1, the client can connect first and accept then returns the queued
        // connection, so one thread is enough.
        Socket client = new Socket(InetAddress.getByName("127.0.0.1"), server.getLocalPort());
        Socket accepted = server.accept();
        // Only the client side gets a 10-second read timeout, so a stalled transfer fails the test
        // instead of hanging it.
        client.setSoTimeout(10000);
        // Index 0 is the server side that the sink uses; index 1 is the test's client.
        return new Socket[] {accepted, client};
    }

    @Test
    public void retrieveAfterRestartSendsTheRestOfTheFileAndClosesTheConnection() throws Exception {
        File file = File.createTempFile("ftp", ".dat");
        file.deleteOnExit();
        Files.write(file.toPath(), "0123456789".getBytes("US-ASCII"));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Socket[] pair = connectedPair(server);
            Session session = new ConnectionEventContext(new CommonEventContext(), new SocketConnection(pair[0]), false);
            DataSink sink = new DataSink(session, new SocketConnection(pair[0]), new CompressedStreamTransfer());
            Result result = new Result();
            // The inet.util FileInputStream is built with 4, and the assertions expect the bytes
            // from index 4 on: 10 − 4 = 6 bytes, "456789".
            sink.send(new com.elrorio.inet.util.FileInputStream(file, 4), result);
            InputStream in = pair[1].getInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // Reading to end of stream finishes only when the sink closes its side, so this loop
            // also checks that the connection is closed.
            for (int b; (b = in.read()) != -1; ) received.write(b);
            // Waits for completion so that result holds the final callback before the assertions
            // run.
            sink.waitUntilDone();
            assertEquals("456789", received.toString("US-ASCII"));
            assertTrue(sink.isDone());
            assertEquals(6, result.total);
            assertNull(result.error);
            pair[1].close();
        }
    }

    @Test
    public void storeInCompressedModeInflatesTheClientData() throws Exception {
        File file = File.createTempFile("ftp", ".dat");
        file.deleteOnExit();
        byte[] data = "a line of text, a line of text, a line of text".getBytes("US-ASCII");
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Socket[] pair = connectedPair(server);
            Session session = new ConnectionEventContext(new CommonEventContext(), new SocketConnection(pair[0]), false);
            // Built with true, unlike the retrieve test; the client side deflates what it writes,
            // and the file must end up with the plain bytes.
            DataSink sink = new DataSink(session, new SocketConnection(pair[0]), new CompressedStreamTransfer(true));
            Result result = new Result();
            sink.receive(new FileOutputStream(file), result);
            OutputStream out = new DeflaterOutputStream(pair[1].getOutputStream());
            out.write(data);
            // Closing finishes the deflate stream and closes the socket's output, which ends the
            // sink's input.
            out.close();
            sink.waitUntilDone();
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));
            // The reported total counts the inflated bytes, which is the original data length, not
            // the compressed size on the wire.
            assertEquals(data.length, result.total);
            assertNull(result.error);
        }
    }

    @Test
    public void recordStructureKeepsTheEscapeByteAsData() {
        // A single 255, a doubled 255 and bytes on either side check that escaping and unescaping
        // are exact inverses.
        byte[] data = {1, (byte) 255, 3, (byte) 255, (byte) 255, 2};
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Encodes with transfer and decodes with receive; the Result passed to transfer is not
        // checked.
        new CompressingTransferFilter().transfer(new ByteArrayInputStream(data), sent, new Result());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Result result = new Result();
        new CompressingTransferFilter().receive(new ByteArrayInputStream(sent.toByteArray()), received, result);
        assertArrayEquals(data, received.toByteArray());
        assertNull(result.error);
    }
}
