/*
 * Opens one outbound byte channel in the background when the service starts, and reports the
 * outcome to the registered ConnectionListener. actualStart only queues a ConnectTask on the
 * executor. performConnect asks the SocketConnector for a channel, then passes either the channel
 * or the wrapped failure to the listener, naming this service as the handle.
 */
package com.elrorio.util.transport.ssl;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.net.TimedAddressPair;
import com.elrorio.util.net.channel.ByteChannel;
import com.elrorio.util.net.channel.ChannelIOException;
import com.elrorio.util.net.channel.ConnectionHandle;
import com.elrorio.util.net.channel.ConnectionListener;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.util.concurrent.ExecutorService;

public class SocketConnectorService extends AbstractService<ConnectionListener<ByteChannel>> implements ConnectionHandle<ByteChannel> {

    private final SocketConnector connector;
    private final ExecutorService executor;

    private static final String[] TO_STRING_PARTS;

    // Decodes the masked string constants.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                // Each character is XORed with a mask picked by its position modulo 5, so the
                // masks repeat every five characters. Position 7, for instance, gives 7 % 5 = 2
                // and uses the third case. Interning makes each result the pooled String instance.
                switch (position % 5) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        TO_STRING_PARTS = decoded;
    }

    /**
     * Builds the SocketConnector from the address pair, so callers need not create one themselves.
     */
    public static SocketConnectorService create(TimedAddressPair address, ExecutorService executor) {
        return new SocketConnectorService(new SocketConnector(address), executor);
    }

    public SocketConnectorService(SocketConnector connector, ExecutorService executor) {
        ArgChecks.ensure(connector);
        this.connector = connector;
        ArgChecks.ensure(executor);
        this.executor = executor;
    }

    @Override
    public TransportAddress getAddress() {
        return null;
    }

    @Override
    public String toString() {
        // Index 1 is placed before the connector and index 0 before the executor, so the two
        // decoded parts are used in reverse array order.
        return TO_STRING_PARTS[1] + connector
                + TO_STRING_PARTS[0] + executor
                + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The connection attempt runs on the executor, not on the thread that starts the service.
        executor.submit(new ConnectTask(this));
    }

    protected void performConnect() {
        try {
            // An exception thrown by onConnected is caught here too, so a listener whose
            // onConnected throws also receives onConnectFailed for that same attempt.
            ByteChannel channel = connector.connect();
            ((ConnectionListener) listener).onConnected(this, channel);
        } catch (Exception e) {
            ((ConnectionListener) listener).onConnectFailed(this, new ChannelIOException(e));
        }
    }
}
