/*
 * Routes channel-open requests to registered ConnectionSession objects by port. handle skips one
 * chunk in the request data, reads an unsigned int, finds the session whose getPort equals it and
 * returns that session's signal result. Any failure becomes a ChannelOpenFailure with code 1 and
 * empty strings. getOrCreateConnection registers new sessions in a synchronized list and
 * removeConnection drops them; findConnection is the shared lookup.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RequestRouter3 {

    public static final String tag;

    /**
     * Each call is synchronized, but iteration must hold the list's own lock, which findConnection
     * does.
     */
    private final List connections = Collections.synchronizedList(new ArrayList());

    private static final String errorPrefix = decodeString(decodeChars(""));

    static {
        tag = decodeString(decodeChars(""));
    }

    public RequestRouter3() {
        super();
    }

    public Packet handle(ChannelOpenRequest request, SessionHandler3 handler) {
        try {
            // Failures to parse the data and a missing connection both land in the catch below.
            return findConnection(readChannelId(request)).signal(request);
        } catch (Exception e) {
            return new ChannelOpenFailure(
                    request.getSenderChannel(), 1L, "",
                    "");
        }
    }

    /**
     * Expects the data to hold one length-prefixed chunk followed by the number; the chunk's
     * contents are skipped.
     */
    private int readChannelId(ChannelOpenRequest request) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(request.getData());
        BytesCodec2.skipChunk(inputStream);
        return UnsignedInt.readInt(inputStream);
    }

    /**
     * Linear scan under the list lock that returns the first session with a matching port. An
     * empty list or no match throws, with the port appended to errorPrefix.
     */
    private ConnectionSession findConnection(int channelId) throws ConnectionNotFoundException {
        synchronized (connections) {
            Iterator iterator = connections.iterator();
            ConnectionSession session;
            do {
                if (!iterator.hasNext())
                    throw new ConnectionNotFoundException(new StringBuffer().append(errorPrefix)
                            .append(channelId).toString());
                session = (ConnectionSession) iterator.next();
            } while (channelId != session.getPort());
            return session;
        }
    }

    /**
     * Returns the registered session for the port if there is one; otherwise builds a new session
     * from the address, port and handler and registers it.
     */
    public ConnectionSession getOrCreateConnection(InetAddress inetAddress, int channelId,
            SessionHandler3 handler) throws IOException, ConnectionNotFoundException {
        ConnectionSession session;
        try {
            session = findConnection(channelId);
        } catch (ConnectionNotFoundException e) {
            session = null;
        }
        if (session == null) {
            session = new ConnectionSession(inetAddress, channelId, handler);
            addConnection(session);
        }
        return session;
    }

    private void addConnection(ConnectionSession connection) {
        Assert.notNull(connection);
        connections.add(connection);
    }

    public void removeConnection(ConnectionSession connection) {
        Assert.notNull(connection);
        // List.remove drops the first element equal to the argument; an unknown connection leaves
        // the list unchanged.
        connections.remove(connection);
    }

    /**
     * Only a one-character input is XORed here, with 14, before the per-index keys.
     */
    private static char[] decodeChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 14;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 120;
                    break;
                case 1:
                    chars[i] ^= 104;
                    break;
                case 2:
                    chars[i] ^= 73;
                    break;
                case 3:
                    chars[i] ^= 25;
                    break;
                default:
                    chars[i] ^= 14;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
