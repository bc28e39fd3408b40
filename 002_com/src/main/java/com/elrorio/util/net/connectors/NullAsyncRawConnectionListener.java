/*
 * Implements AsyncRawConnection.Listener with empty callbacks, so errors and incoming data passed
 * to it are silently dropped.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectionException;

public class NullAsyncRawConnectionListener implements AsyncRawConnection.Listener {

    public void onError(AsyncRawConnection sender, ConnectionException connectionError) {
    }

    public void onData(AsyncRawConnection sender, byte data[], int offset, int length) {
    }

}
