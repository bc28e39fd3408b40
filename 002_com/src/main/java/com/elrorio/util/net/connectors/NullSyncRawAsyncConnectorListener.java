/*
 * Implements SyncRawAsyncConnector.Listener with empty callbacks, so connector errors and
 * delivered connections are ignored and nothing here closes a connection it receives.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

public class NullSyncRawAsyncConnectorListener implements SyncRawAsyncConnector.Listener {

    public void onError(SyncRawAsyncConnector connector, ConnectorException connectionError) {
    }

    public void onConnection(SyncRawAsyncConnector connector, SyncRawConnection connection) {
    }
}
