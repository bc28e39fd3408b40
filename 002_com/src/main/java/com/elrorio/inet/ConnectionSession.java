/*
 * Ties one session to a host address and port over a SessionHandler3 transport. The constructor
 * sends a global request tagged TAG_A that carries the encoded address and port, then checks the
 * reply, and adopts the reply's number as the port when none was given. Callers block in receive
 * until an item is queued in pending or the session is closed, and signal wakes those waiters.
 * close marks the session closed and sends a TAG_B request with the same payload, discarding any
 * exception it raises.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.AccountList;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionSession {

    public static final String TAG_C = decrypt(decodeChars(""));
    public static final String TAG_B = decrypt(decodeChars(""));
    public static final String TAG_A = decrypt(decodeChars(""));
    public static final int DEFAULT_PORT = 0;

    private final InetAddress address;
    /**
     * Starts at DEFAULT_PORT, and checkVersion may overwrite it with the number from the handshake
     * reply, so it cannot be final.
     */
    private int port = DEFAULT_PORT;

    private final SessionHandler3 transport;
    /**
     * Shared queue that receive takes from the head of, casting each item to AccountList; the
     * synchronized wrapper guards each list call on its own.
     */
    private final List pending = Collections.synchronizedList(new ArrayList());

    /**
     * Volatile so that isClosed sees the write made in close from any thread without taking the
     * monitor.
     */
    private volatile boolean closed = false;

    public ConnectionSession(InetAddress address, int port, SessionHandler3 transport)
            throws IOException, ConnectionNotFoundException {

        Assert.notNull(address);
        Assert.notNull(transport);

        this.address = address;
        this.port = port;
        this.transport = transport;

        // If checkVersion throws, the constructor throws with it and no session is returned.
        checkVersion(this.transport.sendGlobalRequest(TAG_A, true, encodeHandshake()));
    }

    /**
     * Payload is the host address text written as a binary string in the charset named by
     * MESSAGES[0], followed by the current port as an unsigned int; close sends the same bytes.
     */
    private byte[] encodeHandshake() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        BinaryString.writeString(address.getHostAddress().getBytes(MESSAGES[0]), stream);
        UnsignedInt.writeInt(port, stream);
        return stream.toByteArray();

    }

    /**
     * Reads the first unsigned int of the reply. With port 0 and a reply of 2222 the port becomes
     * 2222; with port 22 a reply of 22 passes and a reply of 23 throws, with the port in the
     * message.
     */
    private void checkVersion(DataPacket3 packet) throws IOException, ConnectionNotFoundException {
        int version = UnsignedInt.readInt(new ByteArrayInputStream(packet.getData()));
        if (port == DEFAULT_PORT) {
            port = version;
            return;
        }
        if (port != version) {
            throw new ConnectionNotFoundException(MESSAGES[1] + port);
        }
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public synchronized AccountList receive() throws IOException {
        // Rechecks after every wake, because notifyAll wakes every waiter and only one may find an
        // item; an interrupt is swallowed and the wait resumes.
        while (pending.isEmpty() && !isClosed()) {
            try {
                wait();
            } catch (InterruptedException e) { ; }
        }
        // Closed wins over queued items: once closed, receive throws even when pending is not
        // empty.
        if (isClosed()) {
            throw new IOException(MESSAGES[2]);
        }
        return (AccountList) pending.remove(0);
    }

    /**
     * Does nothing with the request except wake threads blocked in receive so they recheck pending
     * and closed, and always returns null.
     */
    public synchronized Packet signal(ChannelOpenRequest packet) {
        notifyAll();
        return null;
    }

    public void close() {

        // A call made after the session is already closed returns here and sends nothing.
        if (isClosed()) {
            return;
        }

        closed = true;

        try {
            transport.sendGlobalRequest(TAG_B, false, encodeHandshake());
        } catch (Exception e) { ; }

    }

    public boolean isClosed() {
        return closed;
    }

    private static final String[] MESSAGES = {
            decrypt(decodeChars("")),
            decrypt(decodeChars("")),
            decrypt(decodeChars(""))
    };

    // String constant decoding

    private static char[] decodeChars(String enc) {
        // Only an input of exactly one char is changed, by XOR with 0x20; any other length passes
        // through as is.
        char[] chars = enc.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        // Each char is XORed with a key picked by its index mod 5, so index 7 uses the case 2 key,
        // and the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            char k;
            switch (i % 5) {
            case 0: k = 0x60; break;
            case 1: k = 0x7E; break;
            case 2: k = 0x28; break;
            case 3: k = 0x65; break;
            default: k = 0x20; break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
