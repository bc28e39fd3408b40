/*
 * Opens a numbered session over an AbstractSession. The constructor sends CONNECT_COMMAND as a
 * global request carrying the host address and the requested id, then adopts or checks the id in
 * the reply. receive blocks until pending has an item or the session is closed; signal wakes the
 * waiting threads. close marks the session closed and sends DISCONNECT_COMMAND once, ignoring any
 * failure.
 */
package com.elrorio.inet;

import com.elrorio.inet.messages.SessionException;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session2
{
    public static final int NO_SESSION = 0;
    public static final String CONNECT_COMMAND;
    public static final String PROTOCOL_TAG;
    public static final String DISCONNECT_COMMAND;

    private final InetAddress address;
    private int sessionId;
    private final AbstractSession transport;
    private final List pending;
    private volatile boolean closed;

    public Session2(InetAddress address, int sessionId, AbstractSession transport) throws IOException, SessionException
    {
        pending = Collections.synchronizedList(new ArrayList());
        closed = false;
        this.sessionId = NO_SESSION;
        Assert.notNull(address);
        Assert.notNull(transport);
        this.address = address;
        this.sessionId = sessionId;
        this.transport = transport;
        // A reply is requested, so the packet comes back and supplies the session id; a mismatch
        // makes the constructor throw.
        BinaryPacket packet = transport.sendGlobalRequest(CONNECT_COMMAND, true, encodeHandshake());
        readSessionId(packet);
    }

    /**
     * Writes the address text, then the current sessionId; close reuses this, so it always sends
     * the id that is settled.
     */
    private byte[] encodeHandshake() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BytesCodec2.writeBytes(address.getHostAddress().getBytes(encodedStrings[0]), out);
        UnsignedInt.writeInt(sessionId, out);
        return out.toByteArray();
    }

    /**
     * Example: requesting 0 adopts the server's id, say 7. Requesting 5 when the reply says 7
     * throws SessionException naming 5.
     */
    private void readSessionId(BinaryPacket packet) throws IOException, SessionException
    {
        int actualSessionId = UnsignedInt.readInt(new ByteArrayInputStream(packet.getData()));
        if (sessionId == NO_SESSION)
            sessionId = actualSessionId;
        else
        if (sessionId != actualSessionId)
            throw new SessionException((new StringBuffer()).append(encodedStrings[1]).append(sessionId).toString());
    }

    public InetAddress getAddress()
    {
        return address;
    }

    public int getSessionId()
    {
        return sessionId;
    }

    /**
     * The loop checks again after each wake, because wait can return without a notify. Interrupts
     * are swallowed and the wait goes on. Once the session is closed this throws even if items are
     * still queued.
     */
    public synchronized AbstractSession2 receive() throws IOException
    {
        while (pending.isEmpty() && !isClosed())
        {
            try
            {
                wait();
            }
            catch (InterruptedException e) { }
        }
        if (isClosed())
            throw new IOException(encodedStrings[2]);
        else
            return (AbstractSession2)pending.remove(0);
    }

    /**
     * notifyAll wakes the threads blocked in receive. The note is ignored and the result is always
     * null.
     */
    public synchronized AbstractMessage signal(Notification2 note)
    {
        notifyAll();
        return null;
    }

    /**
     * closed is volatile and set before the disconnect request, so isClosed reports true from that
     * point and a second call returns early.
     */
    public void close()
    {
        if (isClosed())
            return;
        closed = true;
        try
        {
            transport.sendGlobalRequest(DISCONNECT_COMMAND, false, encodeHandshake());
        }
        catch (Exception exception) { }
    }

    public boolean isClosed()
    {
        return closed;
    }

    private static String xorDecode(char input[])
    {
        int len = input.length;
        for (int idx = 0; idx < len; idx++)
        {
            input[idx] ^= switch (idx % 5)
            {
                case 0 -> 0xb;
                case 1 -> 0x1f;
                case 2 -> 0x4;
                case 3 -> 0x13;
                case 4 -> 0x5c;
                default -> 0x5c;
            };
        }
        return new String(input).intern();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x5c;
        return chars;
    }

    private static final String[] encodedStrings = new String[]
    {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    static
    {
        CONNECT_COMMAND = xorDecode(toXorChars(""));
        PROTOCOL_TAG = xorDecode(toXorChars(""));
        DISCONNECT_COMMAND = xorDecode(toXorChars(""));
    }
}
