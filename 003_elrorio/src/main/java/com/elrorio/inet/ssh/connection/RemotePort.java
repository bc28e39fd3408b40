/*
 * Registers an address and port with the server through a Connection global request and later
 * cancels that registration. The constructor sends the open request with the encoded address and
 * port and checks the port in the reply, so construction fails on a mismatch. accept blocks on
 * this object's monitor until a channel is queued or the port is closed; close sends the cancel
 * request with the same payload.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemotePort
{
    public static final String OPEN_REQUEST = "".intern();
    public static final String CLOSE_REQUEST = "".intern();
    public static final String ANY_HOST = "".intern();
    public static final int ANY_PORT = 0;

    private final InetAddress address;
    private int port = ANY_PORT;
    private final Connection connection;
    /**
     * Channels waiting for accept, removed oldest first.
     */
    private final List pendingChannels = Collections.synchronizedList(new ArrayList());
    /**
     * Volatile because close writes it without holding the monitor that accept holds while reading
     * it.
     */
    private volatile boolean closed = false;
    private static final String[] strings = new String[]{"".intern(), "".intern(), "".intern()};



    public RemotePort(InetAddress address, int port, Connection connection)
        throws IOException, ConnectionException
    {
        super();
        ArgChecks.checkNotNull(address);
        ArgChecks.checkNotNull(connection);
        this.address = address;
        this.port = port;
        this.connection = connection;
        byte data[] = encodeAddressPayload();
        SshMsgRequestSuccess success = connection.globalRequest(OPEN_REQUEST, true, data);
        verifyAllocatedPort(success);
    }

    /**
     * Builds the request payload: the host address text as an SSH string, then the port as a
     * uint32.
     */
    private byte[] encodeAddressPayload()
        throws IOException
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        SshString.writeValue(address.getHostAddress().getBytes(strings[1]), stream);
        SshUint32.writeIntTo(port, stream);
        return stream.toByteArray();
    }

    private void verifyAllocatedPort(SshMsgRequestSuccess success)
        throws IOException, ConnectionException
    {
        // The reply data starts with the port the server bound. Example: asking for port 0 and
        // getting 40000 stores 40000; asking for 2222 and getting 2223 throws.
        int allocatedPort = SshUint32.readIntFrom(new ByteArrayInputStream(success.getData()));
        // When any port was requested, take the one the server allocated
        if(port == 0)
        {
            port = allocatedPort;
        }
        if(port != allocatedPort)
        {
            throw new ConnectionException((new StringBuilder()).append(strings[2]).append(port).toString());
        } else
        {
            return;
        }
    }

    public InetAddress getAddress()
    {
        return address;
    }

    public int getPort()
    {
        return port;
    }

    public synchronized Channel accept()
        throws IOException
    {
        // Loops rather than waiting once, so spurious wakeups and swallowed interrupts just
        // recheck the queue and the closed flag.
        do
        {
            if(!pendingChannels.isEmpty() || isClosed())
            {
                break;
            }
            try
            {
                wait();
            }
            catch(InterruptedException e) { }
        } while(true);
        if(isClosed())
        {
            throw new IOException(strings[0]);
        } else
        {
            return (Channel)pendingChannels.remove(0);
        }
    }

    public synchronized Message handle(SshMsgChannelOpen open)
    {
        Message result = null;
        // Wakes every thread blocked in accept so it rechecks its conditions; the returned message
        // is always null.
        notifyAll();
        return result;
    }

    public void close()
    {
        if(isClosed())
        {
            return;
        }
        // Set before the request so a second close returns early; any failure of the cancel
        // request is ignored.
        closed = true;
        try
        {
            byte data[] = encodeAddressPayload();
            connection.globalRequest(CLOSE_REQUEST, false, data);
        }
        catch(Exception e) { }
    }

    public boolean isClosed()
    {
        return closed;
    }

}
