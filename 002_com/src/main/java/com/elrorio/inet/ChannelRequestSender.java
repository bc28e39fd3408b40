package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.AccountList;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <code>ChannelRequestSender</code> serves as a main entry point to run
 * commands on a remote host. Given a valid <code>SessionHandler3</code>,
 * the sender <code>ChannelRequestSender#open(long, long, SessionHandler3)</code>
 * method builds a new channel and performs various operations by sending
 * built-in request packets to a remote protocol.<P>
 *
 * @see AccountList
 *
 */
public class ChannelRequestSender
        extends AccountList
{
    public final static String channelType = xorDecode(toXorChars(""));

    private final static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Creates a new session channel.  Sends a <code>ChannelOpenRequest</code>
     * to the remote side and waits for the confirmation.  The resulting
     * <code>ChannelRequestSender</code> object is returned to be used for further
     * communication over the channel.
     *
     *
     * @param initialWindowSize the initial size of the window.
     * @param maxPacketSize the maximum packet size.
     * @param session session handler to use
     * @return an instance representing the newly opened channel.
     *
     * @throws IOException if an I/O error occurs
     * @throws ConnectionNotFoundException if unable to communicate with
     *         remote protocol
     */
    public static ChannelRequestSender open(long initialWindowSize,
                                            long maxPacketSize,
                                            SessionHandler3 session)
            throws IOException, ConnectionNotFoundException
    {
        Assert.notNull(session);

        long localId = session.nextId();
        ChannelOpenRequest request = new ChannelOpenRequest(channelType, localId, initialWindowSize, maxPacketSize, new byte[0]);

        ChannelOpenConfirmationPacket response = session.request(request);
        ChannelInfo info = new ChannelInfo(
                channelType,
                localId,
                initialWindowSize,
                maxPacketSize,
                response.getSenderChannel(),
                response.getInitialWindowSize(),
                response.getMaxPacketSize());
        return new ChannelRequestSender(info, session);
    }

    private ChannelRequestSender(ChannelInfo info,
                                 SessionHandler3 session)
    {
        super(info, session);
    }

    /**
     * Sends a <code>ChannelRequestPacket</code> to the remote side consisting
     * of the specified request type, a <code>TerminalInfo</code> instance and some
     * other data.
     *
     * @param requestType the type of the request.
     * @param pty an <code>TerminalInfo</code> value whose encoding is
     *      passed along with the request.
     * @param msg some data to be transfered as a message.
     *
     * @throws ConnectionNotFoundException if unable to communicate with
     *         remote protocol
     * @throws NullPointerException if <code>requestType</code> is <code>null</code>
     */
    public void sendPayloadRequest(String requestType,
                                   TerminalInfo pty,
                                   byte[] msg)
            throws ConnectionNotFoundException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            BytesCodec2.writeString(requestType.getBytes(strings[2]), buffer);
            pty.writeTo(buffer);
            BytesCodec2.writeString(msg, buffer);

            sendRequest(new ChannelRequestPacket(getDelay(), strings[3], false, buffer.toByteArray()));
        }
        catch (IOException ex) {
            throw new ConnectionNotFoundException(ex);
        }
    }

    /**
     * Not supported by this channel.
     * @throws UnsupportedOperationException if the method is not
     *      supported within this class
     */
    public void sendEof()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported attribute. The method throws an exception every
     * call.
     *
     * @throws UnsupportedOperationException if the method is not
     *      supported within this class
     */
    public ResourceList getResources()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends a <code>ChannelRequestPacket</code> to the remote side consisting
     * of the specified name and value pair.
     *
     * @param name the name.
     * @param value the value.
     *
     * @throws IOException if an I/O error occurs
     * @throws ConnectionNotFoundException if unable to communicate with
     *         remote protocol
     * @throws NullPointerException if either <code>name</code> or
     *         <code>value</code> is <code>null</code>
     */
    public synchronized void sendEnvironment(String name, String value)
            throws IOException, ConnectionNotFoundException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        BytesCodec2.writeString(name.getBytes(strings[6]), buffer);
        BytesCodec2.writeString(value.getBytes(strings[6]), buffer);
        sendRequest(new ChannelRequestPacket(getDelay(), strings[7], false, buffer.toByteArray()));
    }

    /** Sends a <code>ChannelRequestPacket</code> without data. */
    public synchronized void sendClose()
            throws IOException, ConnectionNotFoundException
    {
        sendRequest(new ChannelRequestPacket(getDelay(), strings[0], false));
    }

    /**
     * Sends a <code>ChannelRequestPacket</code> to the remote side with the
     * specified command.
     *
     * @param command is the name of the command.
     *
     * @throws IOException if an I/O error occurs
     * @throws ConnectionNotFoundException if unable to communicate with
     *         remote protocol
     * @throws NullPointerException if <code>command</code> is <code>null</code>
     */
    public synchronized void sendCommand(String command)
            throws IOException, ConnectionNotFoundException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        BytesCodec2.writeString(command.getBytes(strings[2]), buffer);
        sendRequest(new ChannelRequestPacket(getDelay(), strings[1], false, buffer.toByteArray()));
    }

    /**
     * Sends a <code>ChannelRequestPacket</code> with the specified signal name.
     *
     * @param signalName the signal name.
     *
     * @throws IOException if an I/O error occurs
     * @throws ConnectionNotFoundException if unable to communicate with
     *         remote protocol
     * @throws NullPointerException if <code>signalName</code> is
     *         <code>null</code>
     */
    public synchronized void sendSignal(String signalName)
            throws IOException, ConnectionNotFoundException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        BytesCodec2.writeString(signalName.getBytes(strings[2]), buffer);
        sendRequest(new ChannelRequestPacket(getDelay(), strings[9], false, buffer.toByteArray()));
    }

    /**
     * Sends a <code>ChannelRequestPacket</code> with the specified
     * <code>TerminalInfo</code>.
     *
     * @param termInfo terminal information for the session with which
     *      the initial request is sent.
     *
     * @throws IOException if an I/O error occurs
     * @throws ConnectionNotFoundException if unable to communicate with
     *         remote protocol
     * @throws NullPointerException if <code>termInfo</code> is <code>null</code>
     */
    public synchronized void sendDescriptor(TerminalInfo termInfo)
            throws IOException, ConnectionNotFoundException
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        termInfo.writeTo(stream);
        sendRequest(new ChannelRequestPacket(getDelay(), strings[4], false, stream.toByteArray()));
    }

    /**
     * Sends a <code>ChannelRequestPacket</code> without data.
     *
     * @param wantReply not used.
     *
     * @throws IOException if an I/O error occurs
     * @throws ConnectionNotFoundException if unable to communicate with
     *         remote protocol
     */
    public synchronized void sendWantReply(boolean wantReply)
            throws IOException, ConnectionNotFoundException
    {
        sendRequest(new ChannelRequestPacket(getDelay(), strings[8], false));
    }

    /**
     * Sends a <code>ChannelRequestPacket</code> to the remote side consisting
     * of the specified subsystem name.
     *
     * @param subsystem name of the subsystem.
     *
     * @throws IOException if an I/O error occurs
     * @throws ConnectionNotFoundException if unable to communicate with
     *         remote protocol
     */
    public synchronized void sendSubsystem(String subsystem)
            throws IOException, ConnectionNotFoundException
    {
        Assert.notNull(subsystem);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        BytesCodec2.writeString(subsystem.getBytes(strings[2]), buffer);
        sendRequest(new ChannelRequestPacket(getDelay(), strings[5], false, buffer.toByteArray()));
    }

    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1)
            xored[0] ^= 0x0d;
        return xored;
    }


    private static String xorDecode(char[] xorChars) {
        int xorCharsLength = xorChars.length;
        for (int i = 0; i < xorCharsLength; i++) {
            char xorChar = xorChars[i];
            char xorCar;
            switch (i % 5) {
                case 0:
                    xorCar = (char)0x05;
                    break;
                case 1:
                    xorCar = (char)0x42;
                    break;
                case 2:
                    xorCar = (char)0x1b;
                    break;
                case 3:
                    xorCar = (char)0x42;
                    break;
                default:
                    xorCar = (char)0x0d;
                    break;
            }
            xorChars[i] = (char)(xorChar ^= xorCar);
        }

        return new String(xorChars).intern();
    }
}
