/*
 * Event holding a hostname string and its Sftp source; accept dispatches back to
 * listener.connected, giving the listener the typed event without any instanceof checks.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public class SftpConnectedEvent extends SftpEvent {

    private final String hostname;

    public SftpConnectedEvent(Sftp sftp, String hostname) {
        super(sftp);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(SftpListener listener) {
        listener.connected(this);
    }
}
