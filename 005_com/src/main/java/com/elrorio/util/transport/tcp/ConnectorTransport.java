package com.elrorio.util.transport.tcp;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.lifecycle.AbstractLifecycle;
import com.elrorio.util.transport.ConnectorConfig;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.transport.core.Listener;
import com.elrorio.util.transport.core.ProxySocket;
import com.elrorio.util.transport.core.Server;
import com.elrorio.util.transport.core.TransportFailure;

import java.util.concurrent.ExecutorService;

/**
 * Client tcp socket implementation.
 */
public class ConnectorTransport extends AbstractLifecycle<Listener<ProxySocket>> implements Server<ProxySocket> {

    /**
     * {@code Connector} instance, used for connecting.
     */
    private final Connector connector;

    /**
     * Implementation of {@code ExecutorService} for processing stage.
     */
    private final ExecutorService executor;

    private static final String[] STRINGS;

    static {
        String[] encoded = {"", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * Reverses the XOR masking applied to the string literals.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates an instance with a {@code Connector} built from the given {@code Connector Configuration} and the
     * {@code ExecutorService} for connection stage.
     */
    public static ConnectorTransport create(ConnectorConfig connectorConfig, ExecutorService executorService) {
        return new ConnectorTransport(new Connector(connectorConfig), executorService);
    }

    /**
     * Constructor setting {@code Connector} instance and {@code ExecutorService} for processing stage.
     *
     * @param connector {@code Connector} instance
     * @param executor {@code ExecutorService} for processing stage
     */
    public ConnectorTransport(Connector connector, ExecutorService executor) {
        ArgChecks.checkNotNull(connector);
        this.connector = connector;
        ArgChecks.checkNotNull(executor);
        this.executor = executor;
    }

    /**
     * Always returns {@code null}
     *
     * @return {@code null}
     */
    @Override
    public TransportAddress getAddress() {
        return null;
    }

    /**
     * Returns string representation containing connector and executor fields.
     *
     * @return string representation.
     */
    @Override
    public String toString() {
        return STRINGS[0] + connector +
                STRINGS[1] + executor +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        executor.submit(new ConnectTask(this));
    }

    protected void doConnect() {
        try {
            ProxySocket connection = connector.connect();
            target.onConnection(this, connection);
        } catch (Exception e) {
            target.onFailure(this, new TransportFailure(e));
        }
    }

}
