package com.elrorio.inet;

import com.elrorio.inet.client.ClientConfig;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.SessionClient;
import com.elrorio.inet.fs.FileEntry;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

/**
 * A client session over a connection.
 *
 */
public class ConnectionClient
        extends SessionClient
{
    /**
     * Counter updated while {@link Event#active} is set.
     */
    public static int instanceCount;

    /** Protocol type used by the public constructor */
    public static final int PROTOCOL_TYPE = 2;

    public ConnectionClient(Connection connection, ClientConfig config)
            throws IOException
    {
        super(ConnectionClient.PROTOCOL_TYPE, connection, config);
        registerTypes();
        handshake();
    }

    protected ConnectionClient(int type,
                               Connection connection,
                               ClientConfig config)
            throws IOException
    {
        super(type, connection, config);
    }

    /**
     * Creates a file node with a given file name.
     *
     * @param fileName name of the file to be created
     *
     * @return file node
     *
     * @see com.elrorio.inet.fs.FileEntry
     */
    public FileEntry openFile(String fileName)
    {
        Assert.notNull(fileName);
        return new RenamableNode(fileName, this);
    }

    /**
     * Creates a file node with a given file name.
     *
     * @param parent this file node's parent
     * @param fileName name of the file to be created
     *
     * @return file node
     *
     * @see com.elrorio.inet.fs.FileEntry
     */
    public FileEntry openFileIn(FileEntry parent, String fileName)
    {
        Assert.notNull(parent);
        Assert.notNull(fileName);
        Assert.isTrue(parent instanceof RenamableNode,
                      strings);
        return new RenamableNode((RenamableNode) parent, fileName, this);
    }

    /**
     * Creates a file node with a given file name.
     *
     * @param parent this file node's parent
     * @param fileName name of the file to be created
     * @param attrs file attributes
     *
     * @return file node
     *
     * @see com.elrorio.inet.fs.FileEntry
     */
    public FileEntry openFileInWithAttrs(FileEntry parent,
                                         String fileName,
                                         Value attrs)
    {
        int d = instanceCount;

        Assert.notNull(parent);
        Assert.notNull(fileName);
        Assert.isTrue(parent instanceof RenamableNode,
                      strings);
        RenamableNode node = new RenamableNode((RenamableNode) parent,
                                               fileName, attrs, this);
        if (Event.active) {
            instanceCount = d + 1;
        }
        return node;
    }

    /**
     * Send a common request to the server.
     *
     * @param requestData request data
     * @param description an extra request description
     *
     * @throws ProtocolException if the request fails for some reason
     */
    public void sendRequest(String requestData,
                            String description)
            throws ProtocolException
    {
        sendAndCheck(new StringPairRequest(requestData, description));
    }

    private final static String strings = xorDecode(toXorChars(""));
    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1)
            xored[0] ^= 0x31;
        return xored;
    }


    private static String xorDecode(char[] xorChars) {
        int xorCharsLength = xorChars.length;
        for (int i = 0; i < xorCharsLength; i++) {
            char xorChar = xorChars[i];
            char xorCar;
            switch (i % 5) {
                case 0:
                    xorCar = (char)0x2f;
                    break;
                case 1:
                    xorCar = (char)0x6b;
                    break;
                case 2:
                    xorCar = (char)0x6d;
                    break;
                case 3:
                    xorCar = (char)0x5e;
                    break;
                default:
                    xorCar = (char)0x31;
                    break;
            }
            xorChars[i] = (char)(xorChar ^= xorCar);
        }

        return new String(xorChars).intern();
    }
}
